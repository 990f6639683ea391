package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.Device
import com.drarefen.epos.device.EPConstant
import com.drarefen.epos.device.EPOSDevicesStates
import com.drarefen.epos.extension.device.stateValue
import com.drarefen.epos.extension.device.toSafeJSONArray
import com.drarefen.epos.extension.list.filterCommands
import com.drarefen.epos.extension.list.getSafe
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.CommandParameter
import com.drarefen.epos.models.DeviceState
import org.json.JSONArray
import org.json.JSONObject

/**
 * [Device]
 *
 * Heat pump (also boiler or zone control, see [isBoiler] and [isZoneControl]): operating mode
 * (heating, cooling, drying, stop, auto), absence, and the time programs its zones follow. Its
 * zones, hot water and sensors are its associated devices.
 *
 * @param json The data returned from the server
 */
open class AtlanticPassAPCHeatPump(json: JSONObject) : Device(json) {

    /**
     * TRUE for a boiler
     */
    val isBoiler: Boolean
        get() = widget == BOILER_WIDGET

    /**
     * TRUE for a zone control
     */
    val isZoneControl: Boolean
        get() = widget == ZONE_CONTROL_WIDGET

    /**
     * TRUE when a fossil energy boiler works with the heat pump: it then counts fossil energy
     */
    override fun isHybrid(): Boolean = associatedDevice.any { it is CumulativeFossilEnergyConsumptionSensor }

    /**
     * FALSE: the heat pump (boiler, zone control) takes no time program of its own; its zones
     * follow the programs it holds (see [timePrograms]) and are programmed each on its own
     */
    override fun isProgrammable(): Boolean = false

    // --
    // region -- Modes
    // --

    val passAPCOperatingModeState: EPOSDevicesStates.PassAPCOperatingModeState
        get() = EPOSDevicesStates.PassAPCOperatingModeState.fromString(getValueForDeviceStateName(OPERATING_MODE_STATE))

    /**
     * ON while a zone control switches by itself between heating and cooling
     */
    val heatingCoolingAutoSwitchState: EPOSDevicesStates.OnOffState
        get() = EPOSDevicesStates.OnOffState.fromString(getValueForDeviceStateName(AUTO_SWITCH_STATE))

    /**
     * Whether heating and cooling share their programs
     */
    val thermalSchedulingModeState: EPOSDevicesStates.ThermalSchedulingModeState
        get() = EPOSDevicesStates.ThermalSchedulingModeState.fromString(getValueForDeviceStateName(THERMAL_SCHEDULING_MODE_STATE))

    /**
     * Number of zones, 0 when none was received
     */
    val zonesNumberState: Int
        get() = getValueForDeviceStateName(ZONES_NUMBER_STATE)?.toIntOrNull() ?: 0

    /**
     * Error the heat pump reports, 0 when none
     */
    val errorCode: Int
        get() = getValueForDeviceStateName(ERROR_CODE_STATE)?.toIntOrNull() ?: 0

    // --
    // endregion -- Modes
    // --

    // --
    // region -- Absence
    // --

    val absenceSchedulingAvailabilityState: EPOSDevicesStates.AvailabilityState
        get() = EPOSDevicesStates.AvailabilityState.fromString(getValueForDeviceStateName(ABSENCE_SCHEDULING_AVAILABILITY_STATE))

    val absenceSchedulingModeState: EPOSDevicesStates.AbsenceSchedulingModeState
        get() = EPOSDevicesStates.AbsenceSchedulingModeState.fromString(getValueForDeviceStateName(ABSENCE_SCHEDULING_MODE_STATE))

    /**
     * Heating temperature of the zones during an absence, Float.MAX_VALUE when none was received
     */
    val absenceHeatingTargetTemperature: Float
        get() = ABSENCE_HEATING_TARGET_TEMPERATURE_STATE.stateValue(this, EPConstant.TEMPERATURE)

    /**
     * Cooling temperature of the zones during an absence, Float.MAX_VALUE when none was received
     */
    val absenceCoolingTargetTemperature: Float
        get() = ABSENCE_COOLING_TARGET_TEMPERATURE_STATE.stateValue(this, EPConstant.TEMPERATURE)

    /**
     * TRUE when a zone is in absence: its heating mode while the heat pump heats, its cooling mode
     * while it cools or dries
     */
    fun isAnyZoneInAbsence(): Boolean {
        val operatingMode = passAPCOperatingModeState
        return associatedDevice.filterIsInstance<AtlanticPassAPCHeatingAndCoolingZone>().any {
            when (operatingMode) {
                EPOSDevicesStates.PassAPCOperatingModeState.HEATING -> it.passAPCHeatingMode == EPOSDevicesStates.PassAPCModeState.ABSENCE
                EPOSDevicesStates.PassAPCOperatingModeState.COOLING, EPOSDevicesStates.PassAPCOperatingModeState.DRYING ->
                    it.passAPCCoolingMode == EPOSDevicesStates.PassAPCModeState.ABSENCE
                else -> false
            }
        }
    }

    // --
    // endregion -- Absence
    // --

    /**
     * The time programs of the zones by number, from the states "core:TimeProgram<number>State";
     * each is a weekly program (see [WeekProgram]), a new array each time
     */
    val timePrograms: HashMap<Int, JSONArray>
        get() {
            val programs = HashMap<Int, JSONArray>()
            deviceStates.forEach { state ->
                TIME_PROGRAM_STATE.matchEntire(state.name)?.let { programs[it.groupValues[1].toInt()] = state.value.toSafeJSONArray() }
            }
            return programs
        }

    /**
     * Each command of the heat pump gives the state it sets, with the value it sends; a time
     * program gives the state of its number.
     */
    override fun getStateFromCommandList(commandList: List<Command>?): List<DeviceState> =
        commandList.filterCommands { name, parameters ->
            val value = parameters?.getSafe(0)?.value.orEmpty()
            fun state(stateName: String, type: CommandParameter.Type = CommandParameter.Type.STRING) =
                arrayOf(DeviceState(stateName, type, value))
            when (name) {
                "setPassAPCOperatingMode" -> state(OPERATING_MODE_STATE)
                "setHeatingCoolingAutoSwitch" -> state(AUTO_SWITCH_STATE)
                "setAbsenceHeatingTargetTemperature" -> state(ABSENCE_HEATING_TARGET_TEMPERATURE_STATE, CommandParameter.Type.FLOAT)
                "setAbsenceCoolingTargetTemperature" -> state(ABSENCE_COOLING_TARGET_TEMPERATURE_STATE, CommandParameter.Type.FLOAT)
                "setAbsenceStartDateTime" -> state(ABSENCE_START_DATE_TIME_STATE, CommandParameter.Type.BLOB)
                "setAbsenceEndDateTime" -> state(ABSENCE_END_DATE_TIME_STATE, CommandParameter.Type.BLOB)
                "setTimeProgramById" -> arrayOf(
                    DeviceState("core:TimeProgram${value}State", CommandParameter.Type.BLOB, parameters?.getSafe(1)?.value.orEmpty())
                )
                else -> arrayOf()
            }
        }

    companion object {
        const val BOILER_WIDGET = "AtlanticPassAPCBoiler"
        const val ZONE_CONTROL_WIDGET = "AtlanticPassAPCZoneControl"
        const val OPERATING_MODE_STATE = "io:PassAPCOperatingModeState"
        const val AUTO_SWITCH_STATE = "core:HeatingCoolingAutoSwitchState"
        const val THERMAL_SCHEDULING_MODE_STATE = "io:ThermalSchedulingModeState"
        const val ZONES_NUMBER_STATE = "core:ZonesNumberState"
        const val ERROR_CODE_STATE = "core:ErrorCodeState"
        const val ABSENCE_SCHEDULING_AVAILABILITY_STATE = "io:AbsenceSchedulingAvailabilityState"
        const val ABSENCE_SCHEDULING_MODE_STATE = "io:AbsenceSchedulingModeState"
        const val ABSENCE_HEATING_TARGET_TEMPERATURE_STATE = "core:AbsenceHeatingTargetTemperatureState"
        const val ABSENCE_COOLING_TARGET_TEMPERATURE_STATE = "core:AbsenceCoolingTargetTemperatureState"
        const val ABSENCE_START_DATE_TIME_STATE = "core:AbsenceStartDateTimeState"
        const val ABSENCE_END_DATE_TIME_STATE = "core:AbsenceEndDateTimeState"
        private val TIME_PROGRAM_STATE = Regex("core:TimeProgram(\\d+)State")
    }
}
