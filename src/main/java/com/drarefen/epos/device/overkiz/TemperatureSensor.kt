package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.EPConstant
import com.drarefen.epos.device.Sensor
import com.drarefen.epos.extension.device.stateValue
import org.json.JSONObject

/**
 * Sensor measuring a temperature, in °C.
 *
 * @param jsonObject The data returned from the server
 */
open class TemperatureSensor(jsonObject: JSONObject) : Sensor(jsonObject) {

    /**
     * The last temperature measured, Float.MAX_VALUE when none was received
     */
    val temperature: Float
        get() = HISTORY_STATE.stateValue(this, EPConstant.TEMPERATURE)

    override val historyState: String
        get() = HISTORY_STATE

    companion object {
        const val HISTORY_STATE = "core:TemperatureState"
    }
}
