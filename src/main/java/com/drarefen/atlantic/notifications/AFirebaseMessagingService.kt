/*
 * Receives Firebase push messages and shows them as a system notification. onNewToken stores each
 * new push token encrypted under "keyFCMToken" through LocalDataManager. onMessageReceived passes
 * the data payload's "message" entry to sendNotification, but only when the data payload is
 * non-empty. sendNotification registers the channel on Android O and later, builds a back stack
 * that opens EntryActivity, and posts the notification.
 */
package com.drarefen.atlantic.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.EntryActivity
import com.drarefen.atlantic.helpers.FlavorHelper
import fr.drarefen.core.LocalDataManager
import java.util.Locale

class AFirebaseMessagingService : FirebaseMessagingService() {
    companion object {
        private const val TAG = "AFirebaseMsgService"
        /**
         * The channel id holds the lowercased brand name, so each brand gets its own channel; it
         * is computed once, when the companion is first loaded.
         */
        private var CHANNEL_ID =
            "channel_cozytouch_${FlavorHelper.getBrand().toString().lowercase(Locale.getDefault())}"
    }

    /** Keeps the push token Firebase hands on, which NotificationSoapManager.fcmToken reads. */
    override fun onNewToken(token: String) {
        LocalDataManager.getInstance().saveCrypte("keyFCMToken", token)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.from)

        // Check if message contains a data payload.
        if (remoteMessage.data.isNotEmpty()) {
            Log.d(TAG, "Message data payload: " + remoteMessage.data)

            val message = remoteMessage.data["message"]

            // A missing "message" key still posts a notification, with empty body text.
            sendNotification(message ?: "")
        }

        // Check if message contains a notification payload.
        remoteMessage.notification?.let {
            Log.d(TAG, "Message Notification Body: ${it.body}")
        }
    }

    private fun sendNotification(notificationDetails: String) {
        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from API 26. Creating a channel whose id already exists does not add
        // a second one, so calling this on every message is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(
                CHANNEL_ID,
                getString(R.string.app_name),
                NotificationManager.IMPORTANCE_DEFAULT
            )
            notificationManager.createNotificationChannel(notificationChannel)
        }

        val intent = Intent(applicationContext, EntryActivity::class.java)
        val stackBuilder = TaskStackBuilder.create(this)
        // Adds the parent activities declared for EntryActivity, so Back from the opened screen
        // goes through them.
        stackBuilder.addParentStack(EntryActivity::class.java)
        stackBuilder.addNextIntent(intent)
        val pendingIntent =
            stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)
        val builder: NotificationCompat.Builder =
            NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
                .setColor(ContextCompat.getColor(applicationContext, R.color.colorAccent))
                .setTicker(FlavorHelper.getAppName(this))
                .setWhen(0)
                .setStyle(NotificationCompat.BigTextStyle().bigText(notificationDetails))
                .setContentTitle(FlavorHelper.getAppName(this))
                .setContentText(notificationDetails)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setVibrate(longArrayOf(1000, 1000, 1000))
                .setLights(
                    ContextCompat.getColor(this, R.color.colorPrimary),
                    3000,
                    3000
                )
                .setContentIntent(pendingIntent)
        // Tapping the notification dismisses it.
        builder.setAutoCancel(true)
        // The fixed id 0 makes each new message replace the previous notification instead of
        // adding another.
        notificationManager.notify(0, builder.build())
    }
}
