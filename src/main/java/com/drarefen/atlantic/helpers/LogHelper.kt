/*
 * Reads the logging switch from LocalDataManager, which is on only when the stored value is
 * exactly "true". It starts AirLog with a fixed app token in the release environment and can stop
 * it again.
 */
package com.drarefen.atlantic.helpers

import android.content.Context
import com.drarefen.airlog.startAirLog
import fr.drarefen.core.LocalDataManager

object LogHelper {

    private const val APP_TOKEN = "YOUR_AIRLOG_APP_TOKEN"

    /**
     * Check if logs are enabled
     *
     * @return if logs are enabled
     */
    val isLogEnabled get() = LocalDataManager.getInstance().getCrypte("keyActivateLogs") == "true"

    fun startAirlog(context: Context) {
        startAirLog(context) {
            appToken = APP_TOKEN
            environment = "release"
        }
    }

    @Suppress("unused")
    fun stopAirLog(context: Context) {
        com.drarefen.airlog.stopAirLog(context)
    }
}
