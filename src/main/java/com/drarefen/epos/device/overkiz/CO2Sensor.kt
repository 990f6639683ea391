package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.EPConstant
import com.drarefen.epos.device.Sensor
import com.drarefen.epos.extension.device.stateValue
import org.json.JSONObject

/**
 * Sensor measuring the CO2 concentration of the air, in ppm.
 *
 * @param jsonObject The data returned from the server
 */
open class CO2Sensor(jsonObject: JSONObject) : Sensor(jsonObject) {

    /**
     * The last CO2 concentration measured, Float.MAX_VALUE when none was received
     */
    val co2Concentration: Float
        get() = HISTORY_STATE.stateValue(this, EPConstant.CO2_CONCENTRATION)

    override val historyState: String
        get() = HISTORY_STATE

    companion object {
        const val HISTORY_STATE = "core:CO2ConcentrationState"
    }
}
