/*
 * Exposes an Ariston heating zone's reported states as typed values and builds and sends the
 * commands that change them. Each getter looks the state up through stateValue or
 * findStateWithName on every access, so nothing is cached in this class. Commands come from
 * DeviceCommandUtils through the getCommandFor methods. Each apply method wraps one of those
 * commands and hands it to applyWithCommand along with the caller's label and force flag. No
 * expected device states are derived from a command list.
 */
package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.Device
import com.drarefen.epos.device.DeviceCommandUtils
import com.drarefen.epos.device.EPConstant
import com.drarefen.epos.device.EPOSDevicesStates
import com.drarefen.epos.extension.device.stateValue
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.DeviceState

import org.json.JSONObject

open class AristonHeatingZone(json: JSONObject?) : Device(json) {

    /**
     * Reads the target room temperature through stateValue, passing EPConstant.TEMPERATURE, and
     * converts the result with toFloat. The comfort, reduced, minimum and maximum temperature
     * getters below follow the same pattern with other state names.
     */
    val currentTargetRoomTemperature: Float
        get() {
            val value = "core:TargetRoomTemperatureState".stateValue(this, EPConstant.TEMPERATURE)
            return value.toFloat()
        }

    /**
     * Maps the unit state to a temperature type: a missing state, or any value other than the
     * degree sign followed by C or F (for example "K"), yields UNKNOWN. The comfort and reduced
     * unit getters repeat this mapping.
     */
    val currentTargetTemperatureUnitState: EPOSDevicesStates.TemperatureMeasuredType
        get() {
            val state = this.findStateWithName("core:TargetRoomTemperatureUnitState") ?: return EPOSDevicesStates.TemperatureMeasuredType.UNKNOWN

            return when (state.value) {
                "\u00b0C" -> EPOSDevicesStates.TemperatureMeasuredType.CELSIUS
                "\u00b0F" -> EPOSDevicesStates.TemperatureMeasuredType.FAHRENHEIT
                else -> EPOSDevicesStates.TemperatureMeasuredType.UNKNOWN
            }
        }

    val currentComfortTargetTemperatureState: Float
        get() {
            val value = "core:ComfortTargetTemperatureState".stateValue(this, EPConstant.TEMPERATURE)
            return value.toFloat()
        }

    val currentComfortTargetTemperatureUnitState: EPOSDevicesStates.TemperatureMeasuredType
        get() {
            val state = this.findStateWithName("core:ComfortTargetTemperatureUnitState") ?: return EPOSDevicesStates.TemperatureMeasuredType.UNKNOWN

            return when (state.value) {
                "\u00b0C" -> EPOSDevicesStates.TemperatureMeasuredType.CELSIUS
                "\u00b0F" -> EPOSDevicesStates.TemperatureMeasuredType.FAHRENHEIT
                else -> EPOSDevicesStates.TemperatureMeasuredType.UNKNOWN
            }
        }

    val currentComfortMinTemperatureState: Float
        get() {
            val value = "core:MinimumComfortTemperatureState".stateValue(this, EPConstant.TEMPERATURE)
            return value.toFloat()
        }

    val currentComfortMaxTemperatureState: Float
        get() {
            val value = "core:MaximumComfortTemperatureState".stateValue(this, EPConstant.TEMPERATURE)
            return value.toFloat()
        }

    /**
     * When the state is absent, null is passed to fromString, so the result for a missing state is
     * whatever fromString returns for null.
     */
    val currentZoneHeatingModeState: EPOSDevicesStates.AristonZoneHeatingMode
        get() {
            val state = this.findStateWithName("ariston:ZoneHeatingModeState")
            return EPOSDevicesStates.AristonZoneHeatingMode.fromString(state?.value)
        }
    
    val currentDerogationOnOffState: EPOSDevicesStates.OnOffState
        get() {
            val state = this.findStateWithName("core:DerogationOnOffState")
            return EPOSDevicesStates.OnOffState.fromString(state?.value)
        }
    
    /**
     * Unlike the temperature getters, this reads with EPConstant.DEROGATION and converts to Int
     * rather than Float.
     */
    val currentDerogationEndDateTime: Int
        get() {
            val value = "core:DerogationEndDateTimeState".stateValue(this, EPConstant.DEROGATION)
            return value.toInt()
        }
    
    val currentReducedTargetTemperatureState: Float
        get() {
            val value = "core:ReducedTemperatureState".stateValue(this, EPConstant.TEMPERATURE)
            return value.toFloat()
        }
    
    val currentReducedTargetTemperatureUnitState: EPOSDevicesStates.TemperatureMeasuredType
        get() {
            val state = this.findStateWithName("core:ReducedTemperatureUnitState") ?: return EPOSDevicesStates.TemperatureMeasuredType.UNKNOWN
            
            return when (state.value) {
                "\u00b0C" -> EPOSDevicesStates.TemperatureMeasuredType.CELSIUS
                "\u00b0F" -> EPOSDevicesStates.TemperatureMeasuredType.FAHRENHEIT
                else -> EPOSDevicesStates.TemperatureMeasuredType.UNKNOWN
            }
        }
    
    val currentReducedMinTemperatureState: Float
        get() {
            val value = "core:MinimumReducedTemperatureState".stateValue(this, EPConstant.TEMPERATURE)
            return value.toFloat()
        }
    
    val currentReducedMaxTemperatureState: Float
        get() {
            val value = "core:MaximumReducedTemperatureState".stateValue(this, EPConstant.TEMPERATURE)
            return value.toFloat()
        }

    /**
     * The getCommandFor methods only delegate to DeviceCommandUtils, so they build a command
     * without sending it; the apply methods below reuse them.
     */
    fun getCommandForHeatingMode(mode: EPOSDevicesStates.AristonZoneHeatingMode): Command {
        return DeviceCommandUtils.getCommandForAristonSetHeatingMode(mode)
    }

    fun getCommandForTargetTemperature(temperature: Float): Command {
        return DeviceCommandUtils.getCommandForAristonSetTargetTemperature(temperature)
    }

    fun getCommandForDerogationOnOffState(state: EPOSDevicesStates.OnOffState): Command {
        return DeviceCommandUtils.getCommandForSetDerogationOnOffState(state)
    }

    /**
     * Passes both the temperature and the on/off state to a single DeviceCommandUtils call,
     * producing one command.
     */
    fun getCommandForDerogationTemperatureState(temperature: Float, state: EPOSDevicesStates.OnOffState): Command {
        return DeviceCommandUtils.getCommandForDerogatedTargetTemperatureState(temperature, state)
    }

    /**
     * Each apply method builds its command with the matching getCommandFor method and returns
     * whatever applyWithCommand returns; force defaults to false and label may be null.
     */
    fun applyHeatingMode(mode: EPOSDevicesStates.AristonZoneHeatingMode, label: String?, force: Boolean = false): String {
        return this.applyWithCommand(this.getCommandForHeatingMode(mode), label, force)
    }

    fun applyTargetTemperature(temperature: Float, label: String?, force: Boolean = false): String {
        return this.applyWithCommand(this.getCommandForTargetTemperature(temperature), label, force)
    }

    fun applyDerogationOnOffState(state: EPOSDevicesStates.OnOffState, label: String?, force: Boolean = false): String {
        return this.applyWithCommand(this.getCommandForDerogationOnOffState(state), label, force)
    }

    fun applyDerogationTemperatureState(temperature: Float, state: EPOSDevicesStates.OnOffState, label: String?, force: Boolean = false): String {
        return this.applyWithCommand(this.getCommandForDerogationTemperatureState(temperature, state), label, force)
    }

    /**
     * Returns an empty list whatever commands are given, so no expected state is computed from
     * commands for this zone.
     */
    override fun getStateFromCommandList(commandList: List<Command>?): List<DeviceState> {
        return emptyList()
    }

}
