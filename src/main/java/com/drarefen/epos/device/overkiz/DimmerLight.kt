package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.Device
import com.drarefen.epos.device.EPOSDevicesStates
import com.drarefen.epos.extension.device.stateValue
import com.drarefen.epos.extension.list.filterCommands
import com.drarefen.epos.extension.list.getSafe
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.CommandParameter
import com.drarefen.epos.models.DeviceState
import org.json.JSONObject

/**
 * [Device]
 *
 * Dimmable light, e.g. the light of a heater, with its on/off state, its intensity, the timer
 * that switches it off and the presence detection that switches it on.
 *
 * @param json The data returned from the server
 */
open class DimmerLight(json: JSONObject) : Device(json) {

    /**
     * On/off state of the light, UNKNOWN when none was received
     */
    val lightState: EPOSDevicesStates.OnOffState
        get() = EPOSDevicesStates.OnOffState.fromString(getValueForDeviceStateName(ON_OFF_STATE))

    /**
     * Intensity of the light, 0 to 100; 0 when none was received
     */
    val currentIntensity: Int
        get() = getValueForDeviceStateName(INTENSITY_STATE)?.toIntOrNull() ?: 0

    /**
     * Seconds before the timer switches the light off, 0 when no timer runs
     */
    val remainingTime: Int
        get() = REMAINING_TIME_STATE.stateValue(this).toIntOrNull() ?: 0

    /**
     * Whether a presence switches the light on, UNKNOWN when none was received
     */
    val occupancyActivationState: EPOSDevicesStates.OccupancyActivationState
        get() = EPOSDevicesStates.OccupancyActivationState.fromString(getValueForDeviceStateName(OCCUPANCY_ACTIVATION_STATE))

    /**
     * "on", "off", "setOnOff", "setIntensity", "setRemainingTime" and "setOccupancyActivation"
     * give the state they set, with the value of their first parameter.
     */
    override fun getStateFromCommandList(commandList: List<Command>?): List<DeviceState> =
        commandList.filterCommands { name, parameters ->
            val value = parameters?.getSafe(0)?.value.orEmpty()
            when (name) {
                "on" -> arrayOf(DeviceState(ON_OFF_STATE, CommandParameter.Type.STRING, EPOSDevicesStates.OnOffState.ON.toString()))
                "off" -> arrayOf(DeviceState(ON_OFF_STATE, CommandParameter.Type.STRING, EPOSDevicesStates.OnOffState.OFF.toString()))
                "setOnOff" -> arrayOf(DeviceState(ON_OFF_STATE, CommandParameter.Type.STRING, value))
                "setIntensity" -> arrayOf(DeviceState(INTENSITY_STATE, CommandParameter.Type.INTEGER, value))
                "setRemainingTime" -> arrayOf(DeviceState(REMAINING_TIME_STATE, CommandParameter.Type.INTEGER, value))
                "setOccupancyActivation" -> arrayOf(DeviceState(OCCUPANCY_ACTIVATION_STATE, CommandParameter.Type.STRING, value))
                else -> arrayOf()
            }
        }

    companion object {
        const val ON_OFF_STATE = "core:OnOffState"
        const val INTENSITY_STATE = "core:IntensityState"
        const val REMAINING_TIME_STATE = "core:RemainingTimeState"
        const val OCCUPANCY_ACTIVATION_STATE = "core:OccupancyActivationState"
    }
}
