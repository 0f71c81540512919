/*
 * Shared Robolectric base for the app's screen tests. Before each test it starts PortalServer,
 * clears the cached preferences and geocoder places, and counts the request queue's queued and
 * finished events. After each test it waits for that count and Picasso's pending loads to reach
 * zero, destroys every screen still alive and stops the queue. The helpers open screens through
 * remembered controllers, follow intents the app started, and step the main looper in real time
 * until a condition holds. Others read visible text and toasts.
 */
package com.rentemex.prnews

import android.app.Activity
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.android.volley.RequestQueue
import com.rentemex.prnews.App.AppController
import com.squareup.picasso.Picasso
import com.squareup.picasso.PicassoProvider
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast
import portal.PortalServer
import java.time.Duration
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger

/**
 * The host's part of every test: the portal stand-in running, Picasso's provider created (Robolectric
 * creates no manifest providers), the app's stored preferences new for each test, and every answer
 * that a test's requests and image loads cause delivered before it ends.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1400dp", shadows = [PlaceGeocoder::class])
abstract class AppTest {

    /**
     * Started afresh in startHost for each test. Tests add posts to its uploads or set it down.
     */
    protected lateinit var portal: PortalServer
    /**
     * Holds every screen opened through open(); stopHost destroys those still alive.
     */
    protected val controllers = ArrayList<ActivityController<*>>()
    /**
     * Queued requests minus finished ones, so zero means the queue has nothing outstanding.
     */
    private val requestsDue = AtomicInteger()
    /** Picasso's loads under way, by target: it has no public count of them. */
    private val imageLoads = Picasso::class.java.getDeclaredField("targetToAction").apply { isAccessible = true }

    @Before
    fun startHost() {
        portal = PortalServer.start()
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        // PreferenceStore keeps the first context's preferences for good: start each test afresh
        PreferenceStore::class.java.getDeclaredField("preferences").apply { isAccessible = true }.set(null, null)
        // places is static, so without this step an earlier test's addresses would still answer
        // lookups.
        PlaceGeocoder.places.clear()
        // The !! operators make the test fail at once if the app's controller or its request queue
        // is not set up.
        AppController.getInstance()!!.requestQueue!!.addRequestEventListener { _, event ->
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) requestsDue.incrementAndGet()
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) requestsDue.decrementAndGet()
        }
    }

    @After
    fun stopHost() {
        // Waiting first means each test ends only after all its answers have been delivered,
        // including those it never checks.
        waitForAnswers()
        // Screens a test has already destroyed are skipped. The rest go through pause, stop and
        // destroy, in lifecycle order.
        controllers.forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        // Stops the queue's dispatcher threads once nothing is outstanding.
        AppController.getInstance()?.requestQueue?.stop()
    }

    /**
     * Read afresh on each use, from the current test's application.
     */
    protected val prefs: PreferenceStore get() = PreferenceStore.getPreference(RuntimeEnvironment.getApplication())

    /** Builds, starts and resumes the activity that the intent names, as the system would. */
    @Suppress("UNCHECKED_CAST")
    protected fun <T : Activity> open(intent: Intent): T {
        // The class comes from the intent's component, so intents captured from the app open as
        // the screens they name. An intent without a component fails on the !!.
        val type = Class.forName(intent.component!!.className) as Class<T>
        // setup() runs create, start, postCreate, resume and visible, in that order.
        val controller = Robolectric.buildActivity(type, intent).setup()
        controllers.add(controller)
        return controller.get()
    }

    protected inline fun <reified T : Activity> open(): T =
        open(Intent(RuntimeEnvironment.getApplication(), T::class.java))

    /** A stored location whose address the geocoder knows. */
    protected fun storeKnownPlace() {
        // Stored as strings, and they must parse to exactly the doubles of the address below,
        // because PlaceGeocoder compares coordinates with ==.
        prefs.putString(Constants.KEY_LAT_PREF, "28.6139")
        prefs.putString(Constants.KEY_LONG_PREF, "77.209")
        PlaceGeocoder.places.add(Address(Locale.ENGLISH).apply {
            latitude = 28.6139
            longitude = 77.209
            setAddressLine(0, "Janpath, New Delhi")
        })
    }

    /** The app's screens started since the last call (system screens such as the permission dialog left out). */
    protected fun startedScreens(): List<String> {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // nextStartedActivity removes and returns the newest intent, and null ends the sequence,
        // so reversing gives starting order. Because the intents are consumed, a second call sees
        // only later starts.
        return generateSequence { app.nextStartedActivity }.mapNotNull { it.component?.className }
            .filter { it.startsWith("com.rentemex.prnews.") }.toList().reversed()
    }

    /** The screen that the app started last, opened. */
    protected fun <T : Activity> follow(): T {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Intents without a component are skipped, so the first one kept is the app's latest
        // start. Every intent passed over is consumed, and first throws if there is no such
        // intent.
        val intent = generateSequence { app.nextStartedActivity }.first { it.component != null }
        return open(intent)
    }

    /** Runs the main looper, its clock keeping pace, until the condition holds, while the portal's answers arrive. */
    protected fun waitFor(what: String, condition: () -> Boolean) {
        // The limit is 15 seconds of wall time, because the portal answers on real threads that
        // the looper's clock cannot hurry.
        val end = System.currentTimeMillis() + 15000
        while (System.currentTimeMillis() < end) {
            // Each round moves the looper clock 20 ms, so timers such as banner flips also fire
            // while waiting.
            idleFor(20)
            if (condition()) return
            // The real sleep gives network threads time to post their answers to the looper.
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /** The list's row at the position, scrolled into view. */
    protected fun RecyclerView.row(position: Int): View {
        // A row off screen has no view holder until it is laid out, hence the scroll followed by
        // the wait.
        scrollToPosition(position)
        waitFor("row $position") { findViewHolderForAdapterPosition(position) != null }
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Runs the main looper until the app's requests and Picasso's image loads are all answered. */
    protected fun waitForAnswers() = waitFor("the answers on their way") {
        // Both counts must be zero at the same time, since an answer being applied can start new
        // image loads.
        requestsDue.get() == 0 && (imageLoads.get(Picasso.get()) as Map<*, *>).isEmpty()
    }

    /** Taps a tab, once the shown fragment has its answers, and gives the view of the fragment it shows. */
    protected fun FragmentActivity.tab(id: Int): View {
        // Waiting first lets the shown fragment finish its loads before a tap replaces it.
        waitForAnswers()
        findViewById<View>(id).performClick()
        // 100 ms of looper time lets the fragment transaction commit and the new view be created.
        idleFor(100)
        // single() fails if the switch leaves more than one fragment attached.
        return supportFragmentManager.fragments.single().view!!
    }

    /**
     * Moves the paused main looper's clock forward by the given time, running every task that
     * falls due within it.
     */
    protected fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    protected fun lastToast(): String? = ShadowToast.getTextOfLatestToast()

    /** The text of every shown TextView under the view, in layout order. */
    protected fun visibleText(view: View): List<String> {
        // Both INVISIBLE and GONE hide a view's whole subtree, so nothing under such a view
        // counts.
        if (view.visibility != View.VISIBLE) return emptyList()
        val own = if (view is TextView && view.text.isNotEmpty()) listOf(view.text.toString()) else emptyList()
        if (view !is ViewGroup) return own
        // Depth-first: a group's own text comes first, then each child's text in child order.
        return own + (0 until view.childCount).flatMap { visibleText(view.getChildAt(it)) }
    }

    /** Prints the screen with its visible text, as the start command shows each screen it reaches. */
    protected fun printScreen(activity: Activity) {
        // The walk starts at the decor view, so text outside the content layout, such as in a
        // toolbar, is included.
        println("screen: ${activity.javaClass.simpleName} ${visibleText(activity.window.decorView)}")
    }
}

/**
 * The host's geocoding service for every Geocoder the app makes (Robolectric's answers only the
 * instance a test holds): the address of each place that a test names, looked up by its coordinates.
 */
@Implements(Geocoder::class)
class PlaceGeocoder {
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
        places.filter { it.latitude == latitude && it.longitude == longitude }.take(maxResults)

    companion object {
        // Shared by all shadow instances, and cleared by startHost before each test.
        val places = ArrayList<Address>()
    }
}
