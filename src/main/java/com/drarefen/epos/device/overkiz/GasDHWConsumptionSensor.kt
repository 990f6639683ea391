/*
 * Reports gas consumption for domestic hot water from the history state
 * "core:GasConsumptionState". The instant consumption is read from that state. Commands never
 * produce states for this sensor. addState stores each state and records when the consumption
 * state was last received.
 */
package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.EPConstant
import com.drarefen.epos.device.Sensor
import com.drarefen.epos.extension.device.stateValue
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.DeviceState
import org.json.JSONObject
import java.util.Collections

open class GasDHWConsumptionSensor(jsonObject: JSONObject) : Sensor(jsonObject) {

    override val historyState: String
        get() = HISTORY_STATE

    override fun getStateFromCommandList(commandList: List<Command>?): List<DeviceState> {
        return Collections.emptyList()
    }

    /**
     * @return instant consumption expressed in watts
     */
    val instantConsumption: Float
        get() = HISTORY_STATE.stateValue(this, EPConstant.INSTANT_CONSUMPTION_WATT).toFloat()

    /**
     * Retrieve the time where the last Gas Consumption State was added
     *
     * @return time in milliseconds
     */
    var lastStateConsumptionModification = System.currentTimeMillis()
        private set

    /**
     * Stores the state first, then updates the timestamp only when the state is the consumption
     * history state. A null state or any other state leaves the time, which starts at
     * construction, unchanged.
     */
    override fun addState(state: DeviceState?) {
        super.addOrUpdateState(state)
        if (state != null && HISTORY_STATE == state.name) {
            lastStateConsumptionModification = System.currentTimeMillis()
        }
    }

    companion object {

        const val HISTORY_STATE = "core:GasConsumptionState"
    }
}
