package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.Device
import com.drarefen.epos.device.DeviceCommandUtils
import com.drarefen.epos.device.EPConstant
import com.drarefen.epos.device.EPOSDevicesStates
import com.drarefen.epos.extension.device.stateValue
import com.drarefen.epos.extension.device.stateValueOrNull
import com.drarefen.epos.extension.list.filterCommands
import com.drarefen.epos.extension.list.getSafe
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.CommandParameter
import com.drarefen.epos.models.DeviceState
import com.drarefen.epos.parsers.JSONTimeProgramParser
import org.json.JSONArray
import org.json.JSONObject

/**
 * [Device]
 *
 * Electrical towel dryer: operating mode (external, internal program, auto, standby), temporary
 * boost or drying, comfort target and its eco lowering, weekly and auto programs.
 *
 * @param json The data returned from the server
 */
open class AtlanticElectricalTowelDryer(json: JSONObject) : Device(json) {

    // --
    // region -- Modes
    // --

    val towelDryerOperatingState: EPOSDevicesStates.TowelDryerOperatingState
        get() = EPOSDevicesStates.TowelDryerOperatingState.fromString(getValueForDeviceStateName(OPERATING_MODE_STATE))

    /**
     * Boost or drying under way, UNKNOWN when none
     */
    val towelDryerTemporaryState: EPOSDevicesStates.TowelDryerTemporaryState
        get() = EPOSDevicesStates.TowelDryerTemporaryState.fromString(getValueForDeviceStateName(TEMPORARY_STATE))

    /**
     * Heating level the towel dryer applies now, UNKNOWN when none was received
     */
    val currentTargetHeatingLevel: EPOSDevicesStates.AtlanticElectricalHeaterModeState
        get() = EPOSDevicesStates.AtlanticElectricalHeaterModeState.fromString(getValueForDeviceStateName(TARGET_HEATING_LEVEL_STATE))

    /**
     * Heating level the program sets now. The towel dryer applies it itself, so it is the current
     * heating level.
     */
    val currentTargetHeatingLevelInProg: EPOSDevicesStates.AtlanticElectricalHeaterModeState
        get() = currentTargetHeatingLevel

    /**
     * Whether the towel dryer is raising the temperature or holding it
     */
    val regulationMode: EPOSDevicesStates.AtlanticElectricalHeaterRegulationMode
        get() = EPOSDevicesStates.AtlanticElectricalHeaterRegulationMode.fromString(getValueForDeviceStateName(REGULATION_MODE_STATE))

    /**
     * Native functional level, UNKNOWN when none was received
     */
    val nativeFunctionalLevelState: EPOSDevicesStates.AtlanticElectricalHeaterNativeFunctionalLevel
        get() = EPOSDevicesStates.AtlanticElectricalHeaterNativeFunctionalLevel.fromString(getValueForDeviceStateName(NATIVE_FUNCTIONAL_LEVEL_STATE))

    /**
     * TRUE for a towel dryer of the IC3 range, whose AUTO mode depends on its functional level
     */
    fun isIC3(): Boolean = controllable.contains("IC3")

    // --
    // endregion -- Modes
    // --

    // --
    // region -- Temperatures
    // --

    /**
     * Comfort target temperature in °C, Float.MAX_VALUE when none was received
     */
    val targetTemperature: Float
        get() = TARGET_TEMPERATURE_STATE.stateValue(this, EPConstant.TEMPERATURE)

    /**
     * Degrees the eco temperature is below the comfort one, 0 when none was received
     */
    val setPointLoweringTempInProgMode: Float
        get() = SETPOINT_LOWERING_STATE.stateValueOrNull(this)?.toFloatOrNull() ?: 0f

    /**
     * Temperature asked for until the next slot of the program, 0 when none
     */
    val derogatedTargetTemperature: Float
        get() = DEROGATED_TARGET_TEMPERATURE_STATE.stateValueOrNull(this)?.toFloatOrNull() ?: 0f

    /**
     * Temperature of the bathroom, Float.MAX_VALUE when none was received
     */
    val ambianceTemperature: Float
        get() = TEMPERATURE_STATE.stateValue(this, EPConstant.TEMPERATURE)

    // --
    // endregion -- Temperatures
    // --

    // --
    // region -- Boost and drying
    // --

    /**
     * Minutes of boost, 0 when none was received
     */
    val boostDuration: Int
        get() = BOOST_DURATION_STATE.stateValueOrNull(this)?.toIntOrNull() ?: 0

    /**
     * Minutes of drying, 0 when none was received
     */
    val dryingDuration: Int
        get() = DRYING_DURATION_STATE.stateValueOrNull(this)?.toIntOrNull() ?: 0

    /**
     * Longest boost in minutes, [DEFAULT_BOOST_DURATION_MAX] when none was received
     */
    val boostDurationMax: Int
        get() = BOOST_DURATION_MAX_STATE.stateValueOrNull(this)?.toIntOrNull() ?: DEFAULT_BOOST_DURATION_MAX

    /**
     * Longest drying in minutes, [DEFAULT_DRYING_DURATION_MAX] when none was received
     */
    val dryingDurationMax: Int
        get() = DRYING_DURATION_MAX_STATE.stateValueOrNull(this)?.toIntOrNull() ?: DEFAULT_DRYING_DURATION_MAX

    /**
     * Boost duration the user last chose, 0 when none was received
     */
    val boostDurationUserParameter: Int
        get() = BOOST_DURATION_USER_PARAMETER_STATE.stateValueOrNull(this)?.toIntOrNull() ?: 0

    /**
     * Drying duration the user last chose, 0 when none was received
     */
    val dryingDurationUserParameter: Int
        get() = DRYING_DURATION_USER_PARAMETER_STATE.stateValueOrNull(this)?.toIntOrNull() ?: 0

    // --
    // endregion -- Boost and drying
    // --

    // --
    // region -- Programs
    // --

    /**
     * The weekly program, a new array each time (see [WeekProgram])
     */
    val timeProgram: JSONArray
        get() = WeekProgram.toJSONArray(getValueForDeviceStateName(TIME_PROGRAM_STATE))

    /**
     * The auto program the towel dryer chose, one object keyed by day name; empty when none was
     * received or it can't be read
     */
    open fun getAutoProgram(): JSONObject {
        val parser = JSONTimeProgramParser()
        return if (parser.parseAutoProgram(getValueForDeviceStateName(AUTO_PROGRAM_STATE))) parser.autoProgram else JSONObject()
    }

    /**
     * Asks the towel dryer for its heating level.
     *
     * @return the id of the execution
     */
    fun refreshHeatingLevel(): String =
        applyWithCommand(DeviceCommandUtils.getCommandForRefreshHeatingLevel(), "Refresh heating level")

    // --
    // endregion -- Programs
    // --

    /**
     * Each command of the towel dryer gives the state it sets, with the value it sends. The
     * program gives the weekly program with the days it sends replaced.
     */
    override fun getStateFromCommandList(commandList: List<Command>?): List<DeviceState> {
        var program = getValueForDeviceStateName(TIME_PROGRAM_STATE)
        return commandList.filterCommands { name, parameters ->
            val value = parameters?.getSafe(0)?.value.orEmpty()
            fun state(stateName: String, type: CommandParameter.Type = CommandParameter.Type.STRING) =
                arrayOf(DeviceState(stateName, type, value))
            when (name) {
                "setTowelDryerOperatingMode" -> state(OPERATING_MODE_STATE)
                "setTowelDryerTemporaryState" -> state(TEMPORARY_STATE)
                "setHeatingLevel" -> state(TARGET_HEATING_LEVEL_STATE)
                "setTargetTemperature" -> state(TARGET_TEMPERATURE_STATE, CommandParameter.Type.FLOAT)
                "setSetpointLoweringTemperatureInProgMode" -> state(SETPOINT_LOWERING_STATE, CommandParameter.Type.FLOAT)
                "setDerogatedTargetTemperature" -> state(DEROGATED_TARGET_TEMPERATURE_STATE, CommandParameter.Type.FLOAT)
                "setTowelDryerBoostModeDuration" -> state(BOOST_DURATION_STATE, CommandParameter.Type.INTEGER)
                "setDryingDuration" -> state(DRYING_DURATION_STATE, CommandParameter.Type.INTEGER)
                "setTowelDryerTimeProgram" -> {
                    program = WeekProgram.merge(program, value)
                    arrayOf(DeviceState(TIME_PROGRAM_STATE, CommandParameter.Type.BLOB, program))
                }
                else -> arrayOf()
            }
        }
    }

    companion object {
        const val OPERATING_MODE_STATE = "io:TowelDryerOperatingModeState"
        const val TEMPORARY_STATE = "io:TowelDryerTemporaryStateState"
        const val TARGET_HEATING_LEVEL_STATE = "io:TargetHeatingLevelState"
        const val REGULATION_MODE_STATE = "io:RegulationModeState"
        const val NATIVE_FUNCTIONAL_LEVEL_STATE = "io:NativeFunctionalLevelState"
        const val TARGET_TEMPERATURE_STATE = "core:TargetTemperatureState"
        const val SETPOINT_LOWERING_STATE = "io:SetpointLoweringTemperatureInProgModeState"
        const val DEROGATED_TARGET_TEMPERATURE_STATE = "core:DerogatedTargetTemperatureState"
        const val TEMPERATURE_STATE = "core:TemperatureState"
        const val BOOST_DURATION_STATE = "io:TowelDryerBoostModeDurationState"
        const val DRYING_DURATION_STATE = "io:DryingDurationState"
        const val BOOST_DURATION_MAX_STATE = "io:TowelDryerBoostModeDurationMaxState"
        const val DRYING_DURATION_MAX_STATE = "io:DryingDurationMaxState"
        const val BOOST_DURATION_USER_PARAMETER_STATE = "io:TowelDryerBoostModeDurationUserParameterState"
        const val DRYING_DURATION_USER_PARAMETER_STATE = "io:DryingDurationUserParameterState"
        const val DEFAULT_BOOST_DURATION_MAX = 60
        const val DEFAULT_DRYING_DURATION_MAX = 240
        const val TIME_PROGRAM_STATE = "core:TimeProgramState"
        const val AUTO_PROGRAM_STATE = "io:AutoProgramState"
    }
}
