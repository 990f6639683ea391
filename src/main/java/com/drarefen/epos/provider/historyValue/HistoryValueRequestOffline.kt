/*
 * Answers history-value requests from JSON files bundled in the app's assets instead of a remote
 * call. Each state method builds an asset name from the period type and the device URL or state.
 * It fills a SensorHistoryValuesManager.HistoryRequest and passes the asset stream and fixed
 * headers to parseHistoryValues. If that asset cannot be opened, it tries a generic asset of the
 * same kind. The start and end dates are ignored. Instances come from the lazily created singleton
 * in getInstance.
 */
package com.drarefen.epos.provider.historyValue

import com.drarefen.epos.agent.EPOSAgent
import com.drarefen.epos.manager.EPHistoryValuesManager
import com.drarefen.epos.manager.SensorHistoryValuesManager
import java.io.IOException

class HistoryValueRequestOffline : IHistoryValueRequest {

    /**
     * This one map is built per instance and handed as the response headers to every parse call.
     */
    private val mDemoHeaders = mutableMapOf<String, String>().apply {
        this["Content-Type"] = "json"
    }

    /**
     * Both all-state methods only pass their arguments to the IHistoryValueRequest default bodies,
     * so offline mode loads no asset for them.
     */
    override fun getAllStateHistoryValuesForPeriod(deviceUrl: String, type: EPHistoryValuesManager.Type, startDate: Long, endDate: Long): Int {
        return super.getAllStateHistoryValuesForPeriod(deviceUrl, type, startDate, endDate)
    }

    override fun getAllStateStackedHistoryValuesForPeriod(
        deviceUrl: String,
        type: EPHistoryValuesManager.Type,
        startDate: Long,
        endDate: Long
    ): Int {
        return super.getAllStateStackedHistoryValuesForPeriod(deviceUrl, type, startDate, endDate)
    }

    override fun getHistoryValuesForPeriod(
        deviceUrl: String,
        type: EPHistoryValuesManager.Type,
        startDate: Long,
        endDate: Long,
        state: String
    ): Int {
        // Each period type picks its own asset name, HistoryType and fallback file. Parsing
        // happens as a side effect inside the manager; nothing is returned from it here.
        when(type) {
            EPHistoryValuesManager.Type.UNKNOWN -> {
                // The device id is the text after the last slash, so "x:y/dev/42" gives "42". With
                // no slash, lastIndexOf gives -1, the start index becomes 0, and the whole URL is
                // kept.
                val deviceId = deviceUrl.substring(deviceUrl.lastIndexOf("/") + 1)
                // Colons and slashes in the state are replaced with underscores to form a flat
                // asset name. For example, state "core:Temp" on device "42" gives
                // "getHistoryValuesForPeriod#42#core_Temp.json".
                val fileName = "getHistoryValuesForPeriod#$deviceId#${state.replace(":", "_").replace("/", "_") }.json"

                val request = SensorHistoryValuesManager.HistoryRequest()
                request.type = SensorHistoryValuesManager.HistoryType.HOURLY
                request.deviceUrl = deviceUrl
                request.stateName = state
                // Only IOException, for example from a missing asset, reaches the fallback. A null
                // context fails at !! with a NullPointerException, which neither catch handles.
                try {
                    SensorHistoryValuesManager.getInstance()
                        .parseHistoryValues(
                            inputStream = EPOSAgent.getContext()!!.assets.open(fileName),
                            headers = mDemoHeaders, request = request
                        )
                } catch (e : IOException) {
                    // The fallback is one shared daily stacked asset that does not depend on the
                    // device or state. The request still carries HOURLY as its type.
                    try {
                        SensorHistoryValuesManager.getInstance()
                            .parseHistoryValues(
                                inputStream = EPOSAgent.getContext()!!.assets.open(
                                    "getDailyStackedHistoryValuesForPeriod.json"
                                ),
                                headers = mDemoHeaders, request = request
                            )
                    } catch (e : IOException) {
                        // If the fallback also fails, the error is only printed, and the method
                        // still returns 0 with nothing parsed.
                        e.printStackTrace()
                    }
                }
            }
            EPHistoryValuesManager.Type.DAILY -> {
                val deviceId = deviceUrl.substring(deviceUrl.lastIndexOf("/") + 1)
                val fileName = "getDailyStackedHistoryValuesForPeriod#$deviceId#${state.replace(":", "_").replace("/", "_") }.json"

                val request = SensorHistoryValuesManager.HistoryRequest()
                request.type = SensorHistoryValuesManager.HistoryType.DAILY
                request.deviceUrl = deviceUrl
                request.stateName = state
                try {
                    SensorHistoryValuesManager.getInstance()
                        .parseHistoryValues(
                            inputStream = EPOSAgent.getContext()!!.assets.open(fileName),
                            headers = mDemoHeaders, request = request
                        )
                } catch (e : IOException) {
                    try {
                        SensorHistoryValuesManager.getInstance()
                            .parseHistoryValues(
                                inputStream = EPOSAgent.getContext()!!.assets.open(
                                    "getDailyStackedHistoryValuesForPeriod.json"
                                ),
                                headers = mDemoHeaders, request = request
                            )
                    } catch (e : IOException) {
                        e.printStackTrace()
                    }
                }
            }
            // The monthly name uses the whole device URL, not the state, with colons and slashes
            // replaced. For example, "x:y/dev/42" gives
            // "getMonthlyStackedHistoryValuesForPeriod#x_y_dev_42.json".
            EPHistoryValuesManager.Type.MONTHLY -> {
                val fileName = "getMonthlyStackedHistoryValuesForPeriod#${deviceUrl.replace(":", "_").replace("/", "_")}.json"

                val request = SensorHistoryValuesManager.HistoryRequest()
                request.type = SensorHistoryValuesManager.HistoryType.MONTHLY
                request.deviceUrl = deviceUrl
                request.stateName = state
                try {
                    SensorHistoryValuesManager.getInstance()
                        .parseHistoryValues(
                            inputStream = EPOSAgent.getContext()!!.assets.open(fileName),
                            headers = mDemoHeaders, request = request
                        )
                } catch (e : IOException) {
                    try {
                        SensorHistoryValuesManager.getInstance()
                            .parseHistoryValues(
                                inputStream = EPOSAgent.getContext()!!.assets.open(
                                    "getMonthlyStackedHistoryValuesForPeriod.json"
                                ),
                                headers = mDemoHeaders, request = request
                            )
                    } catch (e : IOException) {
                        e.printStackTrace()
                    }
                }
            }
        }
        // The result is 0 whether the specific asset, the fallback, or neither was loaded.
        return 0
    }

    /**
     * This method follows the same open, then fall back, then parse pattern as
     * getHistoryValuesForPeriod. It differs only in the hourly asset prefix.
     */
    override fun getStackHistoryValuesForPeriod(deviceUrl: String, type: EPHistoryValuesManager.Type, startDate: Long, endDate: Long, state: String): Int {
        when(type) {
            // The monthly and daily branches build the same asset names and fallbacks as the
            // matching branches above.
            EPHistoryValuesManager.Type.MONTHLY -> {
                val fileName = "getMonthlyStackedHistoryValuesForPeriod#${deviceUrl.replace(":", "_").replace("/", "_")}.json"
                val request = SensorHistoryValuesManager.HistoryRequest()
                request.type = SensorHistoryValuesManager.HistoryType.MONTHLY
                request.deviceUrl = deviceUrl
                request.stateName = state
                try {
                    SensorHistoryValuesManager.getInstance()
                        .parseHistoryValues(
                            inputStream = EPOSAgent.getContext()!!.assets.open(fileName),
                            headers = mDemoHeaders, request = request
                        )
                } catch (e: IOException) {
                    try {
                        SensorHistoryValuesManager.getInstance().parseHistoryValues(
                            inputStream = EPOSAgent.getContext()!!.assets.open(
                                "getMonthlyStackedHistoryValuesForPeriod.json"
                            ),
                            headers = mDemoHeaders, request = request
                        )
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            }
            EPHistoryValuesManager.Type.DAILY -> {
                val deviceId = deviceUrl.substring(deviceUrl.lastIndexOf("/") + 1)
                val fileName = "getDailyStackedHistoryValuesForPeriod#$deviceId#${state.replace(":", "_").replace("/", "_") }.json"
                val request = SensorHistoryValuesManager.HistoryRequest()
                request.type = SensorHistoryValuesManager.HistoryType.DAILY
                request.deviceUrl = deviceUrl
                request.stateName = state
                try {
                    SensorHistoryValuesManager.getInstance()
                        .parseHistoryValues(
                            inputStream = EPOSAgent.getContext()!!.assets.open(fileName),
                            headers = mDemoHeaders, request = request
                        )
                } catch (e : IOException) {
                    try {
                        SensorHistoryValuesManager.getInstance()
                            .parseHistoryValues(
                                inputStream = EPOSAgent.getContext()!!.assets.open("getDailyStackedHistoryValuesForPeriod.json"), headers = mDemoHeaders,
                                request = request
                            )
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            }
            EPHistoryValuesManager.Type.UNKNOWN -> {
                val deviceId = deviceUrl.substring(deviceUrl.lastIndexOf("/") + 1)
                // For the hourly case, the asset prefix is "getStackedHistoryValuesForPeriod". For
                // example, state "core:Temp" on "x:y/dev/42" gives
                // "getStackedHistoryValuesForPeriod#42#core_Temp.json".
                val fileName = "getStackedHistoryValuesForPeriod#$deviceId#${state.replace(":", "_").replace("/", "_")}.json"
                val request = SensorHistoryValuesManager.HistoryRequest()
                request.type = SensorHistoryValuesManager.HistoryType.HOURLY
                request.deviceUrl = deviceUrl
                request.stateName = state
                try {
                    SensorHistoryValuesManager.getInstance()
                        .parseHistoryValues(
                            inputStream = EPOSAgent.getContext()!!.assets.open(fileName),
                            headers = mDemoHeaders, request = request
                        )
                } catch (e: IOException) {
                    // Here too, the hourly request falls back to the shared daily stacked asset.
                    try {
                        SensorHistoryValuesManager.getInstance()
                            .parseHistoryValues(
                                inputStream = EPOSAgent.getContext()!!.assets.open(
                                    "getDailyStackedHistoryValuesForPeriod.json"
                                ),
                                headers = mDemoHeaders, request = request
                            )
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            }
        }
        // As above, 0 is returned on every path that does not throw.
        return 0
    }

    companion object {
        @Volatile
        private var offlineInstance: HistoryValueRequestOffline? = null

        @JvmStatic
        fun getInstance(): HistoryValueRequestOffline = offlineInstance ?: synchronized(this) {
            offlineInstance ?: HistoryValueRequestOffline().also { offlineInstance = it }
        }
    }
}
