package com.drarefen.epos.manager

import com.drarefen.epos.EPOS
import com.drarefen.epos.agent.EPOSAgent
import com.drarefen.epos.extension.request
import com.drarefen.epos.listeners.SensorHistoryValuesManagerListener
import com.drarefen.epos.models.DeviceStateHistory
import com.drarefen.epos.models.DeviceStateHistoryValue
import com.drarefen.epos.models.EPStackedHistoryValue
import com.drarefen.epos.provider.historyValue.EPHistoryValueRequest
import com.drarefen.epos.utils.StringUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The recorded values of device states (consumption, indoor air quality...), by device, state
 * and period.
 *
 * Each `startGet…` asks for the values of a period; online the answer of the server is parsed
 * here, in demo mode the history value request reads a bundled file and hands it to
 * [parseHistoryValues]. The listeners then hear which device and state got values, and read them
 * with [getHourlyListForDevice] or [getDailyListForDevice].
 *
 * Accepted forms of an answer:
 * - `{"historyValues": [{"value", "when", "unit"}, ...]}`: the values of the requested state;
 * - `[{"value", "when", "unit"}, ...]`: the same, as a bare array;
 * - `[{"values": [...], "when"}, ...]`: stacked values; an entry's value is the sum of its values;
 * - `[{"name": state, "historyValues": [...]}, ...]`: the values of several states.
 */
class SensorHistoryValuesManager private constructor() : EPOSManager {

    /**
     * Period each value of a list covers.
     */
    enum class HistoryType {
        HOURLY,
        DAILY,
        MONTHLY,
        ANNUALLY
    }

    /**
     * What a request asked for: the device, the state ("" for every state) and the period of
     * its values.
     */
    class HistoryRequest {
        var type: HistoryType = HistoryType.HOURLY
        var deviceUrl: String = ""
        var stateName: String = ""
    }

    private val lock = Any()
    private val values: MutableMap<String, List<DeviceStateHistoryValue>> = hashMapOf()
    private val listeners = CopyOnWriteArrayList<SensorHistoryValuesManagerListener>()

    override fun initialize() {
    }

    /**
     * Forgets the values; the listeners stay registered.
     */
    override fun clear() {
        synchronized(lock) { values.clear() }
    }

    // --
    // region -- Requests
    // --

    /**
     * Values of every state of the device, one per recorded change.
     */
    fun startGetStatesHistoryValues(deviceUrl: String, from: Long, to: Long) {
        val request = historyRequest(deviceUrl, "", HistoryType.HOURLY)
        send(EPHistoryValueRequest.getAllStateHistoryValuesForPeriod(deviceUrl, EPHistoryValuesManager.Type.UNKNOWN, from, to), request)
    }

    fun startGetHistoryValues(deviceUrl: String, from: Long, to: Long, stateName: String) {
        val request = historyRequest(deviceUrl, stateName, HistoryType.HOURLY)
        send(EPHistoryValueRequest.getHistoryValuesForPeriod(deviceUrl, EPHistoryValuesManager.Type.UNKNOWN, from, to, stateName), request)
    }

    fun startGetDailyHistoryValues(deviceUrl: String, from: Long, to: Long, stateName: String) {
        val request = historyRequest(deviceUrl, stateName, HistoryType.DAILY)
        send(EPHistoryValueRequest.getHistoryValuesForPeriod(deviceUrl, EPHistoryValuesManager.Type.DAILY, from, to, stateName), request)
    }

    fun startGetMonthlyHistoryValues(deviceUrl: String, from: Long, to: Long, stateName: String) {
        val request = historyRequest(deviceUrl, stateName, HistoryType.MONTHLY)
        send(EPHistoryValueRequest.getHistoryValuesForPeriod(deviceUrl, EPHistoryValuesManager.Type.MONTHLY, from, to, stateName), request)
    }

    fun startGetStackedHistoryValues(deviceUrl: String, from: Long, to: Long, stateName: String) {
        val request = historyRequest(deviceUrl, stateName, HistoryType.HOURLY)
        send(EPHistoryValueRequest.getStackHistoryValuesForPeriod(deviceUrl, EPHistoryValuesManager.Type.UNKNOWN, from, to, stateName), request)
    }

    fun startGetDailyStackedHistoryValues(deviceUrl: String, from: Long, to: Long, stateName: String) {
        val request = historyRequest(deviceUrl, stateName, HistoryType.DAILY)
        send(EPHistoryValueRequest.getStackHistoryValuesForPeriod(deviceUrl, EPHistoryValuesManager.Type.DAILY, from, to, stateName), request)
    }

    fun startGetMonthlyStackedHistoryValues(deviceUrl: String, from: Long, to: Long, stateName: String) {
        val request = historyRequest(deviceUrl, stateName, HistoryType.MONTHLY)
        send(EPHistoryValueRequest.getStackHistoryValuesForPeriod(deviceUrl, EPHistoryValuesManager.Type.MONTHLY, from, to, stateName), request)
    }

    private fun historyRequest(deviceUrl: String, stateName: String, type: HistoryType) = HistoryRequest().also {
        it.deviceUrl = deviceUrl
        it.stateName = stateName
        it.type = type
    }

    /**
     * Online, parses the answer to the request. Offline, the request has parsed its file already.
     * A request that could not be sent is reported as an error.
     */
    private fun send(requestId: Int, request: HistoryRequest) {
        if (requestId == -1) {
            notifyRequestError(request.stateName)
            return
        }
        if (EPOSAgent.isOffLine()) return
        requestId.request({ result ->
            parseHistoryValues(
                inputStream = ByteArrayInputStream(result.toByteArray()),
                headers = null,
                request = request
            )
        }, { error, epError ->
            EPOS.log.e(TAG, "History of ${request.deviceUrl} ${request.stateName}: $error $epError")
            notifyRequestError(request.stateName)
        })
    }

    // --
    // endregion -- Requests
    // --

    // --
    // region -- Parsing
    // --

    /**
     * Reads the values of an answer (see the forms above), keeps them for the request's device,
     * state and period, and tells the listeners.
     *
     * @param headers headers of the answer; they don't change how it is read
     */
    fun parseHistoryValues(inputStream: InputStream, headers: Map<String, String>?, request: HistoryRequest) {
        val byState: Map<String, List<DeviceStateHistoryValue>> = try {
            val content = inputStream.use { StringUtils.convertStreamToString(it) }
            readValues(JSONTokener(content).nextValue(), request.stateName)
        } catch (e: JSONException) {
            EPOS.log.e(TAG, "History of ${request.deviceUrl} ${request.stateName} not read: $e")
            notifyRequestError(request.stateName)
            return
        } catch (e: IOException) {
            EPOS.log.e(TAG, "History of ${request.deviceUrl} ${request.stateName} not read: $e")
            notifyRequestError(request.stateName)
            return
        }

        synchronized(lock) {
            byState.forEach { (stateName, list) ->
                values[key(request.deviceUrl, stateName, request.type)] = list.sortedBy { it.`when` }
            }
        }
        byState.keys.forEach { stateName -> notifyReceived(request.deviceUrl, stateName, request.type) }
    }

    private fun readValues(content: Any?, stateName: String): Map<String, List<DeviceStateHistoryValue>> = when (content) {
        is JSONObject -> mapOf(stateName to DeviceStateHistory(content).historyValue)
        is JSONArray -> {
            val first = content.optJSONObject(0)
            when {
                first == null -> mapOf(stateName to emptyList())
                first.has("historyValues") -> (0 until content.length()).mapNotNull { content.optJSONObject(it) }
                    .associate { it.optString("name", stateName) to DeviceStateHistory(it).historyValue }
                first.has("values") -> mapOf(stateName to (0 until content.length()).mapNotNull { content.optJSONObject(it) }
                    .map { fromStacked(EPStackedHistoryValue(it)) })
                else -> mapOf(stateName to (0 until content.length()).mapNotNull { content.optJSONObject(it) }
                    .map { DeviceStateHistoryValue(it) })
            }
        }
        else -> throw JSONException("Not a history: $content")
    }

    private fun fromStacked(stacked: EPStackedHistoryValue): DeviceStateHistoryValue =
        DeviceStateHistoryValue(null as JSONObject?).also {
            val sum = stacked.values.filter { value -> value != Double.MAX_VALUE }.sum().toFloat()
            it.value = sum
            it.stringValue = sum.toString()
            it.`when` = stacked.date
        }

    private fun key(deviceUrl: String, stateName: String, type: HistoryType) = "$deviceUrl|$stateName|$type"

    // --
    // endregion -- Parsing
    // --

    // --
    // region -- Values
    // --

    /**
     * @return the hourly values of the state, oldest first, or null when none were received
     */
    fun getHourlyListForDevice(deviceUrl: String, stateName: String): List<DeviceStateHistoryValue>? =
        synchronized(lock) { values[key(deviceUrl, stateName, HistoryType.HOURLY)] }

    /**
     * @return the daily values of the state, oldest first, or null when none were received
     */
    fun getDailyListForDevice(deviceUrl: String, stateName: String): List<DeviceStateHistoryValue>? =
        synchronized(lock) { values[key(deviceUrl, stateName, HistoryType.DAILY)] }

    // --
    // endregion -- Values
    // --

    // --
    // region -- Listeners
    // --

    fun registerListener(listener: SensorHistoryValuesManagerListener) {
        listeners.addIfAbsent(listener)
    }

    fun unregisterListener(listener: SensorHistoryValuesManagerListener) {
        listeners.remove(listener)
    }

    private fun notifyReceived(deviceUrl: String, stateName: String, type: HistoryType) {
        listeners.forEach {
            when (type) {
                HistoryType.HOURLY -> it.onHistoryValueReceived(deviceUrl, stateName)
                HistoryType.DAILY -> it.onDailyHistoryValueReceived(deviceUrl, stateName)
                HistoryType.MONTHLY, HistoryType.ANNUALLY -> it.onMonthlyHistoryValueReceived(deviceUrl, stateName)
            }
        }
    }

    private fun notifyRequestError(stateName: String) {
        listeners.forEach { it.onRequestError(stateName) }
    }

    // --
    // endregion -- Listeners
    // --

    companion object {
        private const val TAG = "SensorHistoryValuesManager"

        @Volatile
        private var INSTANCE: SensorHistoryValuesManager? = null

        @JvmStatic
        fun getInstance(): SensorHistoryValuesManager =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: SensorHistoryValuesManager().also { INSTANCE = it }
            }
    }
}
