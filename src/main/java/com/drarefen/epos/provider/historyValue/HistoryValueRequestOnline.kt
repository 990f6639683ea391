/*
 * Builds GET requests for the recorded values of device states and returns the Int from send().
 * deviceUrl and state pass through encodeUtf8 before becoming path segments. The dates are written
 * as decimal numbers and the type as its enum name. Unlike the object-based providers, this is a
 * class whose single instance is created lazily by getInstance().
 */
package com.drarefen.epos.provider.historyValue

import com.drarefen.epos.extension.encodeUtf8
import com.drarefen.epos.manager.EPHistoryValuesManager
import com.drarefen.epos.requests.EPRequestBuilder

/**
 * Each call builds and sends one GET under "setup/devices/{deviceUrl}/states" and returns what
 * send() gives back. The period is given in milliseconds and the type by its name.
 */
class HistoryValueRequestOnline : IHistoryValueRequest {

    /**
     * For example, dates 1000 and 2000 give the segments history/1000/2000, followed by type.name.
     */
    override fun getAllStateHistoryValuesForPeriod(deviceUrl: String, type: EPHistoryValuesManager.Type, startDate: Long, endDate: Long): Int =
        EPRequestBuilder.create()
            .setUrl("setup", "devices", deviceUrl.encodeUtf8(), "states", "history", "$startDate", "$endDate", type.name)
            .send()

    /**
     * The stacked variants insert a stacked segment between history and the dates.
     */
    override fun getAllStateStackedHistoryValuesForPeriod(deviceUrl: String, type: EPHistoryValuesManager.Type, startDate: Long, endDate: Long): Int =
        EPRequestBuilder.create()
            .setUrl("setup", "devices", deviceUrl.encodeUtf8(), "states", "history", "stacked", "$startDate", "$endDate", type.name)
            .send()

    override fun getHistoryValuesForPeriod(deviceUrl: String, type: EPHistoryValuesManager.Type, startDate: Long, endDate: Long, state: String): Int =
        EPRequestBuilder.create()
            .setUrl("setup", "devices", deviceUrl.encodeUtf8(), "states", state.encodeUtf8(), "history", "$startDate", "$endDate", type.name)
            .send()

    override fun getStackHistoryValuesForPeriod(deviceUrl: String, type: EPHistoryValuesManager.Type, startDate: Long, endDate: Long, state: String): Int =
        EPRequestBuilder.create()
            .setUrl("setup", "devices", deviceUrl.encodeUtf8(), "states", state.encodeUtf8(), "history", "stacked", "$startDate", "$endDate", type.name)
            .send()

    companion object {
        @Volatile
        private var INSTANCE: HistoryValueRequestOnline? = null

        // The Volatile field makes the new instance visible to other threads. The second null
        // check inside synchronized stops two threads that both saw null from creating two
        // instances.
        @JvmStatic
        fun getInstance(): HistoryValueRequestOnline =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: HistoryValueRequestOnline().also { INSTANCE = it }
            }
    }
}
