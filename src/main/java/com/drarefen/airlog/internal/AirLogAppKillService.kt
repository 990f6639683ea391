package com.drarefen.airlog.internal

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat

internal fun Context.getNotification(): Notification {
    // This channel id must match the one created below.
    val builder = NotificationCompat.Builder(this, "airlog_channel")
        .setSmallIcon(android.R.drawable.stat_notify_call_mute)
        .setContentTitle("AirLog - ${getAppName()}")
        .setContentText("Air log enabled")
        .setPriority(NotificationCompat.PRIORITY_DEFAULT)

    val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    // Channels exist only from API 26. Re-creating one with the same id does not duplicate it, so
    // repeated calls are fine.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val importance: Int = NotificationManager.IMPORTANCE_DEFAULT
        val notificationChannel =
            NotificationChannel("airlog_channel", "Airlog", importance)
        notificationChannel.description = "AirLog to retrieve log for Support"
        notificationManager.createNotificationChannel(notificationChannel)
    }

    return builder.build()
}

/**
 * Falls back to an empty label when lookup fails, giving the title "AirLog - ".
 */
private fun Context.getAppName() = try {
    val packageManager = packageManager
    val applicationInfo = packageManager.getApplicationInfo(packageName, 0)
    packageManager.getApplicationLabel(applicationInfo).toString()
} catch (e: PackageManager.NameNotFoundException) {
    e.printStackTrace()
    ""
}
