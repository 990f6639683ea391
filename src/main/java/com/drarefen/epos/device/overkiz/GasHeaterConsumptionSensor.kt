/*
 * Reports a gas heater's consumption from "core:GasConsumptionState". It also reads descriptive
 * values: measurement category, cooking use, hot water use and people count. Most of these check a
 * device state first and fall back to an attribute. Commands never produce states for this sensor.
 * addState stores each state and records when the consumption state was last received.
 */
package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.EPConstant
import com.drarefen.epos.device.EPOSDevicesStates
import com.drarefen.epos.device.Sensor
import com.drarefen.epos.extension.device.attributeValue
import com.drarefen.epos.extension.device.stateValue
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.DeviceState
import org.json.JSONObject
import java.util.Collections

open class GasHeaterConsumptionSensor(jsonObject: JSONObject) : Sensor(jsonObject) {


    val measurementCategory: EPOSDevicesStates.GasHeaterMeasurementCategory
        get() {
            // Tries the lowercase attribute key first and the capitalised key only when the first
            // is empty. Only "gas/heatingSystem", in any case, maps to HEATING_SYSTEM; anything
            // else gives UNKNOWN.
            var measurementCategory = "core:measurementcategory".attributeValue(this, EPConstant.COMMON_STRING_OPERATION)
            if (measurementCategory.isEmpty()) {
                measurementCategory = "core:MeasurementCategory".attributeValue(this, EPConstant.COMMON_STRING_OPERATION)
            }
            return if (measurementCategory.equals("gas/heatingSystem", ignoreCase = true)) {
                EPOSDevicesStates.GasHeaterMeasurementCategory.HEATING_SYSTEM
            } else {
                EPOSDevicesStates.GasHeaterMeasurementCategory.UNKNOWN
            }
        }

    val instantConsumption: Float
        get() = HISTORY_STATE.stateValue(this, EPConstant.INSTANT_CONSUMPTION_WATT).toFloat()

    /**
     * true if the heater is also used for cooking
     */
    val isUsedForCooking: Boolean
        get() {
            val usedForCooking = getValueForDeviceStateName("core:UsedForCooking")
            // The state takes priority over the attribute. Only the text "true", in any case,
            // counts as true, so "yes" gives false.
            return (if (usedForCooking.isEmpty()) "core:UsedForCooking".attributeValue(this) else usedForCooking).equals("true", ignoreCase = true)
        }

    /**
     * true if the heater is also used for domestic hot water
     */
    val isUsedForDHW: Boolean
        get() = ("core:UsedForDHW".stateValue(this)
                .takeIf { it.isNotEmpty() } ?: "core:UsedForDHW".attributeValue(this)).equals("true", ignoreCase = true)

    /**
     * People count, from the state or else from the attribute
     */
    val peopleCount: Int
        get() {
            var peopleCount = "core:PeopleCount".stateValue(this)
            if (peopleCount.isEmpty()) {
                peopleCount = "core:PeopleCount".attributeValue(this)
            }
            // No state and no attribute gives 0. A non-numeric value such as "two" makes toInt
            // throw NumberFormatException.
            return if (peopleCount.isNullOrEmpty()) 0 else peopleCount.toInt()
        }

    override val historyState: String
        get() = HISTORY_STATE

    override fun getStateFromCommandList(commandList: List<Command>?): List<DeviceState> {
        return Collections.emptyList()
    }

    /**
     * Retrieve the time where the last Gas Consumption State was added
     *
     * @return time in milliseconds
     */
    var lastStateConsumptionModification = System.currentTimeMillis()
        private set

    /**
     * Stores the state, then updates the timestamp only for the consumption history state. A null
     * state or any other state leaves it at its previous value.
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
