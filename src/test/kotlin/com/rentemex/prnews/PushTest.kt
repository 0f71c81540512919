/*
 * Delivers Firebase messaging and token-refresh intents to the app's own services, found through
 * the manifest, and checks the resulting notifications and the registration with the portal. A
 * data message with a post id posts one notification, and tapping it opens the post. A token
 * refresh starts RegistrationIntentService, which the test runs by hand so that the portal records
 * the device with the stored place. The last test checks the demo stream screen's video source and
 * its media controller.
 */
package com.rentemex.prnews

import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.widget.MediaController
import android.widget.VideoView
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.FirebaseInstanceIdService
import com.rentemex.prnews.activity.DashBoardActiivity
import com.rentemex.prnews.activity.DemoLiveStreamin
import com.rentemex.prnews.activity.NewsDescriptionActivity
import com.rentemex.prnews.service.RegistrationIntentService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVideoView

/** Push messages, push token registration and the demo stream screen. */
class PushTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Read afresh on each use, so the shadow belongs to the current run's application.
     */
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    /** Starts the app's service for the action, found through the package manager as Firebase finds it. */
    @Suppress("UNCHECKED_CAST")
    private fun deliver(action: String, extras: Intent = Intent()) {
        // The extras are copied into a new intent before the action and package are set. The
        // package limits resolution to this app's services.
        val intent = Intent(extras).setAction(action).setPackage(app.packageName)
        // The service class is taken from the resolved manifest entry, so resolveService's !!
        // throws if no service in the app declares the action.
        val service = Class.forName(app.packageManager.resolveService(intent, 0)!!.serviceInfo.name) as Class<Service>
        // The service is created and given one start command with start id 1, standing for a
        // single delivery.
        Robolectric.buildService(service, intent).create().startCommand(0, 1)
    }

    private fun receive(message: Intent) = deliver("com.google.firebase.MESSAGING_EVENT", message)

    @Test
    fun dataMessageShowsANotificationThatOpensThePost() {
        // The message carries both message and post_id. The notification goes on channel "1", with
        // a fixed title and the message as its text.
        receive(Intent().putExtra("from", "portal").putExtra("message", "Budget session begins today").putExtra("post_id", "101"))
        val notification = notifications.allNotifications.single()
        assertEquals("1", notification.channelId)
        assertEquals("Budget session begins today", shadowOf(notification).contentText)
        assertEquals("PR News", shadowOf(notification).contentTitle)
        val opens = shadowOf(notification.contentIntent).savedIntent
        assertEquals(NewsDescriptionActivity::class.java.name, opens.component!!.className)
        assertEquals("101", opens.getStringExtra("ID"))

        // a second message before the first is tapped: the tap opens the second one's post
        receive(Intent().putExtra("message", "Metro line opens").putExtra("post_id", "102"))
        // Only one notification remains after the second message, and its intent carries the newer
        // post's id.
        assertEquals("102", shadowOf(notifications.allNotifications.single().contentIntent).savedIntent.getStringExtra("ID"))
    }

    @Test
    fun messagesWithoutTheirKeysShowNoNotification() {
        // One message has no post_id and the other has only notification_body, so neither posts a
        // notification.
        receive(Intent().putExtra("from", "portal").putExtra("message", "No post named"))
        receive(Intent().putExtra("from", "portal").putExtra("notification_body", "Only a notification"))
        assertEquals(0, notifications.allNotifications.size)
    }

    @Test
    fun tokenRefreshRegistersTheDeviceWithThePortal() {
        // The stored place supplies the latitude, longitude and address that the registration
        // sends.
        storeKnownPlace()
        val token = FirebaseInstanceId.getInstance().token
        // Removing the token first makes the later check prove that this registration added it.
        portal.devices.remove(token)
        deliver(FirebaseInstanceIdService.ACTION_TOKEN_REFRESH)
        // The refresh service does not register the device itself; it starts
        // RegistrationIntentService, which the test then runs by hand.
        val registration = shadowOf(app).nextStartedService
        assertEquals(RegistrationIntentService::class.java.name, registration.component!!.className)

        Robolectric.buildService(RegistrationIntentService::class.java, registration).create().startCommand(0, 1)
        waitFor("the registration") { portal.devices.containsKey(token) }
        // The token is also kept in preferences under TOKEN.
        assertEquals(token, prefs.getString("TOKEN"))
        val device = portal.devices[token]!!
        assertEquals("28.6139", device.lat)
        assertEquals("77.209", device.lng)
        assertEquals("Janpath, New Delhi\n", device.address)

        // the dashboard asks for the same registration when it opens
        prefs.putString(Constants.KEY_LANGAUGE, "en")
        // A stored language is set before the dashboard opens, and opening the dashboard starts
        // the registration service again.
        open<DashBoardActiivity>()
        assertEquals(RegistrationIntentService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }

    @Test
    fun demoScreenPlaysItsStreamWithControls() {
        val screen: DemoLiveStreamin = open()
        val video = shadowOf(screen.findViewById<VideoView>(R.id.VideoView))
        // The screen is given a fixed stream address and is in the START state as soon as it
        // opens.
        assertEquals("https://live.stream.example/channel/channel.stream/index.m3u8", video.videoURIString)
        assertEquals(ShadowVideoView.START, video.currentVideoState)
        // VideoView keeps its controller in a private field, which is read here by reflection, so
        // this check depends on that field's name.
        val controller = VideoView::class.java.getDeclaredField("mMediaController").apply { isAccessible = true }
        assertTrue(controller.get(screen.videoView) is MediaController)
    }
}
