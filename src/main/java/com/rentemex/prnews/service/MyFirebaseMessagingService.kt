/*
 * Turns incoming Firebase data messages into a system notification that opens
 * NewsDescriptionActivity for the post named in the payload. onMessageReceived logs the sender,
 * wraps a non-empty data map in a JSONObject and hands it to sendNotification. A JSONException
 * there is caught and printed, so no notification appears. A notification payload is only logged
 * here. sendNotification builds the notification on channel "1", creates that channel on Android O
 * and later, and posts it under a fixed id.
 */
package com.rentemex.prnews.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.rentemex.prnews.Constants
import com.rentemex.prnews.R
import com.rentemex.prnews.activity.NewsDescriptionActivity
import org.json.JSONException
import org.json.JSONObject

class MyFirebaseMessagingService : FirebaseMessagingService(), Constants
{

    override fun onMessageReceived(remoteMessage: RemoteMessage)
    {
        super.onMessageReceived(remoteMessage)
        Log.d("Message", "From: " + remoteMessage.from)

        // Only the data payload produces a notification, and both branches can run for the same
        // message.
        if (remoteMessage.data != null && remoteMessage.data.isNotEmpty()) {
            Log.d("MessageTT>>>", "Message data payload: " + remoteMessage.data)
            val json = JSONObject(remoteMessage.data)
            try {
                sendNotification(json)
            }
            catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        if (remoteMessage.notification != null)
        {
            Log.d("MessageZZ>>>", "Message Notification : " + remoteMessage.notification)
            Log.d("MessageZZ>>>", "Message Notification Body: " + remoteMessage.notification?.body)
        }
    }

    private fun sendNotification(messageBody: JSONObject)
    {
        // getString throws JSONException when "message" or "post_id" is missing, and
        // onMessageReceived catches it before anything is posted.
        val message = messageBody.getString("message")
        val contxt = this@MyFirebaseMessagingService
        val newsIntent = Intent(contxt, NewsDescriptionActivity::class.java)
        newsIntent.putExtra("ID",messageBody.getString("post_id"))
        // SINGLE_TOP reuses a NewsDescriptionActivity that is already at the top of the stack
        // instead of stacking another copy.
        newsIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        // UPDATE_CURRENT puts this message's post into the PendingIntent that a previous
        // message may have left, so a tap opens the latest post.
        val pendingIntent = PendingIntent.getActivity(contxt, 0, newsIntent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(contxt).setColor(resources.getColor(R.color.colorAccent))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setStyle(NotificationCompat.BigTextStyle().bigText(message))
                .setContentTitle(resources.getString(R.string.app_name))
                .setContentText(message).setAutoCancel(true).setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setChannelId("1")
        val notificationManager = this@MyFirebaseMessagingService.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from API 26, and the builder's setChannelId("1") needs this channel.
        // Creating a channel whose id already exists does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                TODO("VERSION.SDK_INT < O")
            }
            val importance = NotificationManager.IMPORTANCE_HIGH
            val mChannel = NotificationChannel("1", "my Channel", importance)
            notificationManager?.createNotificationChannel(mChannel)
        }
        // Because the id is always 0, each new message replaces the notification left by the
        // previous one.
        notificationManager?.notify(0, notificationBuilder.build())
    }
}
