package com.drarefen.airlog.internal

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import java.io.File
import java.io.IOException

/**
 * Foreground service of the APP_KILL upload type. It runs while the app is in use and, when the
 * user removes the app's task, uploads the logs gathered so far.
 */
internal class AirLogAppKillService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startForeground(NOTIFICATION_ID, getNotification())
        return START_NOT_STICKY
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        uploadLogs(this)
        stopSelf()
    }

    companion object {
        private const val NOTIFICATION_ID = 4242
    }
}

/**
 * Uploads the logs to the app's own storage: the output of the configured logcat command, headed
 * by the environment, reference and user name the logger holds, goes to a new file of the airlog
 * folder. Returns that file.
 */
internal fun uploadLogs(context: Context): File {
    val logs = try {
        val process = Runtime.getRuntime().exec(AirLogPref.pLogcatCommand)
        process.inputStream.bufferedReader().use { it.readText() }
    } catch (e: IOException) {
        e.printStackTrace()
        ""
    }
    val folder = File(context.filesDir, "airlog").apply { mkdirs() }
    val file = File(folder, "log-${System.currentTimeMillis()}.txt")
    file.writeText(
        "environment: ${AirLogPref.pEnvironment}\n" +
            "reference: ${AirLogPref.pReference}\n" +
            "user: ${AirLogPref.pUserName}\n\n" +
            logs
    )
    return file
}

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
