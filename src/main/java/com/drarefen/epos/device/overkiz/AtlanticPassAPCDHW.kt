package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.Device
import com.drarefen.epos.device.EPConstant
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
 * Hot water of a heat pump or a boiler: on/off, mode (comfort, eco, program), boost and target
 * temperature.
 *
 * @param json The data returned from the server
 */
open class AtlanticPassAPCDHW(json: JSONObject) : Device(json) {

    /**
     * The heat pump or boiler heating this water, null when it is not in the setup
     */
    val mainComponent: AtlanticPassAPCHeatPump?
        get() = associatedDevice.filterIsInstance<AtlanticPassAPCHeatPump>().firstOrNull()

    val dhwOnOffState: EPOSDevicesStates.OnOffState
        get() = EPOSDevicesStates.OnOffState.fromString(getValueForDeviceStateName(DHW_ON_OFF_STATE))

    val passAPCDHWModeState: EPOSDevicesStates.PassAPCDHWModeState
        get() = EPOSDevicesStates.PassAPCDHWModeState.fromString(getValueForDeviceStateName(MODE_STATE))

    /**
     * Whether the water is heated on demand (SNAPSHOT) or kept in a tank (CUMULATED)
     */
    val passAPCDHWConfigurationState: EPOSDevicesStates.PassAPCDHWConfigurationState
        get() = EPOSDevicesStates.PassAPCDHWConfigurationState.fromString(getValueForDeviceStateName(CONFIGURATION_STATE))

    val passAPCDHWProfileState: EPOSDevicesStates.PassAPCDHWProfileState
        get() = EPOSDevicesStates.PassAPCDHWProfileState.fromString(getValueForDeviceStateName(PROFILE_STATE))

    val boostOnOffState: EPOSDevicesStates.OnOffState
        get() = EPOSDevicesStates.OnOffState.fromString(getValueForDeviceStateName(BOOST_ON_OFF_STATE))

    /**
     * Whether the hot water may be heated above its program
     */
    val dhwDerogationAvailabilityState: EPOSDevicesStates.AvailabilityState
        get() = EPOSDevicesStates.AvailabilityState.fromString(getValueForDeviceStateName(DEROGATION_AVAILABILITY_STATE))

    /**
     * Target temperature of the water in °C, Float.MAX_VALUE when none was received
     */
    val targetTemperature: Float
        get() = TARGET_DHW_TEMPERATURE_STATE.stateValue(this, EPConstant.TEMPERATURE)

    /**
     * Each command of the hot water gives the state it sets, with the value it sends.
     */
    override fun getStateFromCommandList(commandList: List<Command>?): List<DeviceState> =
        commandList.filterCommands { name, parameters ->
            val value = parameters?.getSafe(0)?.value.orEmpty()
            when (name) {
                "setDHWOnOffState" -> arrayOf(DeviceState(DHW_ON_OFF_STATE, CommandParameter.Type.STRING, value))
                "setPassAPCDHWMode" -> arrayOf(DeviceState(MODE_STATE, CommandParameter.Type.STRING, value))
                "setBoostOnOffState" -> arrayOf(DeviceState(BOOST_ON_OFF_STATE, CommandParameter.Type.STRING, value))
                "setTargetDHWTemperature" -> arrayOf(DeviceState(TARGET_DHW_TEMPERATURE_STATE, CommandParameter.Type.FLOAT, value))
                else -> arrayOf()
            }
        }

    companion object {
        const val DHW_ON_OFF_STATE = "io:DHWOnOffState"
        const val MODE_STATE = "io:PassAPCDHWModeState"
        const val CONFIGURATION_STATE = "io:PassAPCDHWConfigurationState"
        const val PROFILE_STATE = "io:PassAPCDHWProfileState"
        const val BOOST_ON_OFF_STATE = "core:BoostOnOffState"
        const val DEROGATION_AVAILABILITY_STATE = "io:DHWDerogationAvailabilityState"
        const val TARGET_DHW_TEMPERATURE_STATE = "core:TargetDHWTemperatureState"
    }
}
