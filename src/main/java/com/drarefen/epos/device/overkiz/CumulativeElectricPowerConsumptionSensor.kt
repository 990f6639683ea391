package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.Sensor
import org.json.JSONObject

/**
 * Sensor counting the electrical energy consumed since it was installed, in Wh.
 *
 * @param jsonObject The data returned from the server
 */
open class CumulativeElectricPowerConsumptionSensor(jsonObject: JSONObject) : Sensor(jsonObject) {

    override val historyState: String
        get() = HISTORY_STATE

    companion object {
        const val HISTORY_STATE = "core:ElectricEnergyConsumptionState"
    }
}
