/*
 * Public entry points of the logger: startAirLog opens the preference store, runs the caller's
 * block on a fresh LoggerDeclaration and copies its values into AirLogPref, then starts the
 * foreground service for APP_KILL when a token is set. stopAirLog stops that service, and AirLog
 * changes user name and reference later on.
 */
package com.drarefen.airlog

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.content.ContextCompat
import com.drarefen.airlog.internal.AirLogAppKillService
import com.drarefen.airlog.internal.AirLogPref
import com.drarefen.airlog.internal.isLogEnabled

@Suppress("unused")
const val DEFAULT_LOGCAT_COMMAND = "logcat -d"

/**
 * Initialises the logger and stores its configuration.
 */
@Suppress("unused")
fun startAirLog(context: Context, block: LoggerDeclaration.() -> Unit) {
    // This must run first, because every preference write below goes to the lateinit
    // SharedPreferences, which throws if it has not been opened yet.
    AirLogPref.init(context)
    with(LoggerDeclaration().apply(block)) {
        AirLogPref.apply {
            pToken = appToken
            pUserName = userName
            pReference = reference
            pEnvironment = environment
            pLogcatCommand = logcatCommand
            pUploadType = uploadType.javaClass.simpleName
            pLogOnDebug = if (logOnDebugMode) "log" else ""

            // start service
            when (uploadType) {
                UploadType.APP_KILL -> {
                    Log.i("AirLog", "Upload type: APP_KILL")
                    // This reads the pToken written just above, so the service starts only when
                    // the declared appToken is not blank.
                    isLogEnabled { enabled ->
                        if(enabled) {
                            val notificationIntent = Intent(context, AirLogAppKillService::class.java)
                            ContextCompat.startForegroundService(context, notificationIntent)
                        }
                    }
                }
                UploadType.MANUAL -> Log.i("AirLog", "Upload type: MANUAL")
            }
        }
    }
}

/**
 * Stops the logger
 */
@Suppress("unused")
fun stopAirLog(context: Context) {
    val notificationIntent = Intent(context, AirLogAppKillService::class.java)
    // Stopping a service that is not running has no effect, so this call is also harmless under
    // MANUAL.
    context.stopService(notificationIntent)
}

/**
 * Who and what the next log upload is for. Values set before [startAirLog] has run are dropped,
 * since the preferences are not open yet.
 */
object AirLog {

    fun setUserName(userName: String) {
        if (AirLogPref.isInitialised()) AirLogPref.pUserName = userName
    }

    fun setReference(reference: String) {
        if (AirLogPref.isInitialised()) AirLogPref.pReference = reference
    }
}
