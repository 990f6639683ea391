package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.DeviceCommandUtils
import com.drarefen.epos.device.EPConstant
import com.drarefen.epos.device.EPOSDevicesStates
import com.drarefen.epos.extension.device.stateDate
import com.drarefen.epos.extension.device.stateValue
import com.drarefen.epos.extension.device.stateValueOrNull
import com.drarefen.epos.extension.list.filterCommands
import com.drarefen.epos.extension.list.getSafe
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.CommandParameter
import com.drarefen.epos.models.DeviceState
import com.drarefen.epos.models.Protocol
import com.drarefen.epos.models.TimeSlot
import org.json.JSONArray
import org.json.JSONObject
import java.util.Calendar
import java.util.Date

/**
 * [AtlanticElectricalHeater]
 *
 * Electrical heater steered by temperature: operating mode (basic, manual, prog, auto, standby),
 * comfort target and its eco lowering, derogation, weekly and auto programs, presence and open
 * window detection, absence. Heaters sharing a co-existence id are twins in one room. The Wi-Fi
 * heaters (reached through modbuslink) are switched on and off and get their program one day at
 * a time ([TimeProgramState]).
 *
 * @param json The data returned from the server
 */
open class AtlanticElectricalHeaterWithAdjustableTemperatureSetpoint @JvmOverloads constructor(json: JSONObject? = null) :
    AtlanticElectricalHeater(json), INativeFunctionalLevelDevice {

    /**
     * Range of the heater, from its native functional level. [getPriority] orders them, the
     * highest range of a room deciding the modes offered there.
     */
    enum class I2GType(private val value: String, private val priority: Int) {
        UNKNOWN("", 0),
        PILOT_WIRE("pilotWire", 1),
        CONNECT("connect", 2),
        BASE("base", 3),
        TOP("top", 4);

        override fun toString(): String = value

        companion object {
            @JvmStatic
            fun fromString(value: String?): I2GType =
                values().firstOrNull { it.value.equals(value, ignoreCase = true) } ?: UNKNOWN

            @JvmStatic
            fun getPriority(type: I2GType?): Int = type?.priority ?: UNKNOWN.priority
        }
    }

    /**
     * Day programs of the Wi-Fi heaters: the command that sets the program of the day, and the day
     * as a [Calendar.DAY_OF_WEEK] value. The day objects they send go into the weekly program
     * ([TIME_PROGRAM_STATE]).
     */
    enum class TimeProgramState(val commandName: String, val day: Int) {
        MONDAY("setMondayTimeProgram", Calendar.MONDAY),
        TUESDAY("setTuesdayTimeProgram", Calendar.TUESDAY),
        WEDNESDAY("setWednesdayTimeProgram", Calendar.WEDNESDAY),
        THURSDAY("setThursdayTimeProgram", Calendar.THURSDAY),
        FRIDAY("setFridayTimeProgram", Calendar.FRIDAY),
        SATURDAY("setSaturdayTimeProgram", Calendar.SATURDAY),
        SUNDAY("setSundayTimeProgram", Calendar.SUNDAY);

        companion object {
            /**
             * @param day a [Calendar.DAY_OF_WEEK] value
             * @return the program of that day, null for any other value
             */
            @JvmStatic
            fun fromDay(day: Int): TimeProgramState? = values().firstOrNull { it.day == day }

            /**
             * Same as [fromDay]
             */
            @JvmStatic
            fun getTimeProgramStateFromDay(day: Int): TimeProgramState? = fromDay(day)

            @JvmStatic
            fun fromCommandName(commandName: String?): TimeProgramState? = values().firstOrNull { it.commandName == commandName }
        }
    }

    // --
    // region -- Kind of heater
    // --

    /**
     * TRUE for a Wi-Fi heater, reached through modbuslink
     */
    val isWifi: Boolean
        get() = isProtocol(Protocol.MODBUSLINK)

    override fun getNativeFunctionalLevelState(): EPOSDevicesStates.AtlanticElectricalHeaterNativeFunctionalLevel =
        EPOSDevicesStates.AtlanticElectricalHeaterNativeFunctionalLevel.fromString(getValueForDeviceStateName(NATIVE_FUNCTIONAL_LEVEL_STATE))

    /**
     * Range of the heater, from its native functional level
     */
    val type: I2GType
        get() = I2GType.fromString(getValueForDeviceStateName(NATIVE_FUNCTIONAL_LEVEL_STATE))

    /**
     * Id shared by the twin heaters of a room, null when none was received
     */
    val coExistanceId: String?
        get() = COEXISTENCE_ID_STATE.stateValueOrNull(this)?.takeIf { it.isNotEmpty() }

    /**
     * Makes the heater leave its twins (mode 1 before it is moved or deleted).
     *
     * @return the id of the execution
     */
    fun setTwinningExit(mode: Int, label: String?): String =
        applyWithCommand(DeviceCommandUtils.getCommandForTwinningExit(mode), label)

    // --
    // endregion -- Kind of heater
    // --

    // --
    // region -- Modes and temperatures
    // --

    val operatingModeState: EPOSDevicesStates.AtlanticOperatingModeState
        get() = EPOSDevicesStates.AtlanticOperatingModeState.fromString(getValueForDeviceStateName(OPERATING_MODE_STATE))

    /**
     * Operating mode the heater goes back to, UNKNOWN when none was received
     */
    val defaultOperatingModeState: EPOSDevicesStates.AtlanticOperatingModeState
        get() = EPOSDevicesStates.AtlanticOperatingModeState.fromString(getValueForDeviceStateName(DEFAULT_OPERATING_MODE_STATE))

    /**
     * Whether the program is the heater's own (INTERNAL) or the gateway's (PROG)
     */
    val internalExternalSchedulingTypeState: EPOSDevicesStates.AtlanticSchedulingTypeState
        get() = EPOSDevicesStates.AtlanticSchedulingTypeState.fromString(getValueForDeviceStateName(SCHEDULING_TYPE_STATE))

    /**
     * On/off state of a Wi-Fi heater, UNKNOWN when none was received
     */
    val onOffState: EPOSDevicesStates.OnOffState
        get() = EPOSDevicesStates.OnOffState.fromString(getValueForDeviceStateName(ON_OFF_STATE))

    /**
     * Heating level the program sets now. This heater applies it itself, so it is the current
     * heating level.
     */
    open val currentTargetHeatingLevelInProg: EPOSDevicesStates.AtlanticElectricalHeaterModeState
        get() = currentTargetHeatingLevel

    /**
     * Comfort target temperature in °C, Float.MAX_VALUE when none was received
     */
    val targetTemperature: Float
        get() = TARGET_TEMPERATURE_STATE.stateValue(this, EPConstant.TEMPERATURE)

    /**
     * Degrees the eco temperature is below the comfort one, 0 when none was received
     */
    val setpointLoweringTemperatureInProgModeState: Float
        get() = SETPOINT_LOWERING_STATE.stateValueOrNull(this)?.toFloatOrNull() ?: 0f

    /**
     * Temperature asked for until the next slot of the program, 0 when none
     */
    val currentDerogatedTargetTemperature: Float
        get() = DEROGATED_TARGET_TEMPERATURE_STATE.stateValueOrNull(this)?.toFloatOrNull() ?: 0f

    /**
     * Highest comfort temperature the heater takes, Float.MAX_VALUE when none was received
     */
    val maximumHeatingTargetTemperatureState: Float
        get() = MAXIMUM_HEATING_TARGET_TEMPERATURE_STATE.stateValue(this, EPConstant.TEMPERATURE)

    /**
     * Temperature of the room, from the heater or else from a temperature sensor of the heater;
     * Float.MAX_VALUE when neither gave one
     */
    val ambianceTemperature: Float
        get() {
            val own = TEMPERATURE_STATE.stateValue(this, EPConstant.TEMPERATURE)
            if (own != Float.MAX_VALUE) return own
            return associatedDevice.filterIsInstance<TemperatureSensor>().map { it.temperature }
                .firstOrNull { it != Float.MAX_VALUE } ?: Float.MAX_VALUE
        }

    /**
     * Share of its power the heater uses now, 0 when it doesn't heat; Float.MAX_VALUE when none was
     * received
     */
    val currentWorkingRateState: Float
        get() = CURRENT_WORKING_RATE_STATE.stateValue(this, EPConstant.FLOAT)

    /**
     * Whether the heater is raising the temperature or holding it
     */
    val regulationMode: EPOSDevicesStates.AtlanticElectricalHeaterRegulationMode
        get() = EPOSDevicesStates.AtlanticElectricalHeaterRegulationMode.fromString(getValueForDeviceStateName(REGULATION_MODE_STATE))

    val boostActivation: EPOSDevicesStates.BoostActivationState
        get() = EPOSDevicesStates.BoostActivationState.fromString(getValueForDeviceStateName(BOOST_ACTIVATION_STATE))

    // --
    // endregion -- Modes and temperatures
    // --

    // --
    // region -- Presence, window, radio
    // --

    /**
     * TRUE while the presence detection is active
     */
    val occupancyActivation: Boolean
        get() = EPOSDevicesStates.OccupancyActivationState.fromString(getValueForDeviceStateName(OCCUPANCY_ACTIVATION_STATE)) ==
                EPOSDevicesStates.OccupancyActivationState.ACTIVE

    /**
     * Status of the presence sensor of the heater
     */
    val occupancySensorStatus: EPOSDevicesStates.OccupancySensorStatusState
        get() = EPOSDevicesStates.OccupancySensorStatusState.fromString(getValueForDeviceStateName(OCCUPANCY_SENSOR_STATUS_STATE))

    /**
     * TRUE while someone is detected in the room
     */
    fun hasDetectedPerson(): Boolean =
        EPOSDevicesStates.OccupancyState.fromString(getValueForDeviceStateName(OCCUPANCY_STATE)) == EPOSDevicesStates.OccupancyState.PERSON_INSIDE

    /**
     * TRUE while the open window detection is active
     */
    val openWindowDetectionActivationState: Boolean
        get() = EPOSDevicesStates.OccupancyActivationState.fromString(getValueForDeviceStateName(OPEN_WINDOW_DETECTION_STATE)) ==
                EPOSDevicesStates.OccupancyActivationState.ACTIVE

    /**
     * Next presence the heater expects, as it reports it; null when none was received
     */
    val expectedPresence: String?
        get() = EXPECTED_PRESENCE_STATE.stateValueOrNull(this)

    /**
     * Radio quality of a Wi-Fi heater
     */
    fun getRSSIQuality(): EPOSDevicesStates.RSSIQualityState =
        EPOSDevicesStates.RSSIQualityState.fromString(getValueForDeviceStateName(RSSI_QUALITY_STATE))

    // --
    // endregion -- Presence, window, radio
    // --

    // --
    // region -- Absence
    // --

    val absenceModeState: EPOSDevicesStates.AbsenceModeState
        get() = EPOSDevicesStates.AbsenceModeState.fromString(getValueForDeviceStateName(ABSENCE_MODE_STATE))

    val absenceStartDate: Date?
        get() = ABSENCE_START_DATE_STATE.stateDate(this)

    val absenceEndDate: Date?
        get() = ABSENCE_END_DATE_STATE.stateDate(this)

    // --
    // endregion -- Absence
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
     * @param day a [Calendar.DAY_OF_WEEK] value
     * @return the comfort slots of the weekly program on that day
     */
    fun getTimeProgramForDay(day: Int): MutableList<TimeSlot> =
        WeekProgram.slotsOfDay(getValueForDeviceStateName(TIME_PROGRAM_STATE), day)

    /**
     * @param day a [Calendar.DAY_OF_WEEK] value
     * @return the comfort slots the heater chose for that day in AUTO
     */
    fun getAutoProgramForDay(day: Int): MutableList<TimeSlot> =
        WeekProgram.autoSlotsOfDay(getValueForDeviceStateName(AUTO_PROGRAM_STATE), day)

    /**
     * Sends the program of one day to a Wi-Fi heater.
     *
     * @param program the day object, e.g. {"monday": [{"start": "06:00", "end": "08:30"}, ...]}
     * @return the id of the execution
     */
    fun setTimeProgramForState(timeProgramState: TimeProgramState, program: JSONObject, label: String?): String =
        applyWithCommand(DeviceCommandUtils.getCommandForSetTimeProgramForDay(timeProgramState.commandName, program), label)

    // --
    // endregion -- Programs
    // --

    /**
     * Adds to the heating level of [AtlanticElectricalHeater] the state each command of the heater
     * sets, with the value it sends. A program, of the week or of a day, gives the weekly program
     * with its days replaced.
     */
    override fun getStateFromCommandList(commandList: List<Command>?): List<DeviceState> {
        var program = getValueForDeviceStateName(TIME_PROGRAM_STATE)
        return super.getStateFromCommandList(commandList) + commandList.filterCommands { name, parameters ->
            val value = parameters?.getSafe(0)?.value.orEmpty()
            fun state(stateName: String, type: CommandParameter.Type = CommandParameter.Type.STRING) =
                arrayOf(DeviceState(stateName, type, value))
            when {
                name == "setOperatingMode" -> state(OPERATING_MODE_STATE)
                name == "setSchedulingType" -> state(SCHEDULING_TYPE_STATE)
                name == "setOnOff" -> state(ON_OFF_STATE)
                name == "setTargetTemperature" -> state(TARGET_TEMPERATURE_STATE, CommandParameter.Type.FLOAT)
                name == "setDerogatedTargetTemperature" -> state(DEROGATED_TARGET_TEMPERATURE_STATE, CommandParameter.Type.FLOAT)
                name == "setSetpointLoweringTemperatureInProgMode" -> state(SETPOINT_LOWERING_STATE, CommandParameter.Type.FLOAT)
                name == "setOccupancyActivation" -> state(OCCUPANCY_ACTIVATION_STATE)
                name == "setOpenWindowDetectionActivation" -> state(OPEN_WINDOW_DETECTION_STATE)
                name == "setBoostActivation" -> state(BOOST_ACTIVATION_STATE)
                name == "setExpectedPresence" -> state(EXPECTED_PRESENCE_STATE)
                name == "setAbsenceMode" -> state(ABSENCE_MODE_STATE)
                name == "setAbsenceStartDate" -> state(ABSENCE_START_DATE_STATE, CommandParameter.Type.BLOB)
                name == "setAbsenceEndDate" -> state(ABSENCE_END_DATE_STATE, CommandParameter.Type.BLOB)
                name == "setTimeProgram" || TimeProgramState.fromCommandName(name) != null -> {
                    program = WeekProgram.merge(program, value)
                    arrayOf(DeviceState(TIME_PROGRAM_STATE, CommandParameter.Type.BLOB, program))
                }
                else -> arrayOf()
            }
        }
    }

    companion object {
        const val NATIVE_FUNCTIONAL_LEVEL_STATE = "io:NativeFunctionalLevelState"
        const val COEXISTENCE_ID_STATE = "io:CoexistenceIDState"
        const val OPERATING_MODE_STATE = "core:OperatingModeState"
        const val DEFAULT_OPERATING_MODE_STATE = "io:DefaultOperatingModeState"
        const val SCHEDULING_TYPE_STATE = "io:SchedulingTypeState"
        const val ON_OFF_STATE = "core:OnOffState"
        const val TARGET_TEMPERATURE_STATE = "core:TargetTemperatureState"
        const val SETPOINT_LOWERING_STATE = "io:SetpointLoweringTemperatureInProgModeState"
        const val DEROGATED_TARGET_TEMPERATURE_STATE = "core:DerogatedTargetTemperatureState"
        const val MAXIMUM_HEATING_TARGET_TEMPERATURE_STATE = "core:MaximumHeatingTargetTemperatureState"
        const val TEMPERATURE_STATE = "core:TemperatureState"
        const val CURRENT_WORKING_RATE_STATE = "io:CurrentWorkingRateState"
        const val REGULATION_MODE_STATE = "io:RegulationModeState"
        const val BOOST_ACTIVATION_STATE = "core:BoostActivationState"
        const val OCCUPANCY_ACTIVATION_STATE = "core:OccupancyActivationState"
        const val OCCUPANCY_SENSOR_STATUS_STATE = "core:OccupancySensorStatusState"
        const val OCCUPANCY_STATE = "core:OccupancyState"
        const val OPEN_WINDOW_DETECTION_STATE = "core:OpenWindowDetectionActivationState"
        const val EXPECTED_PRESENCE_STATE = "core:ExpectedPresenceState"
        const val RSSI_QUALITY_STATE = "core:RSSIQualityState"
        const val ABSENCE_MODE_STATE = "core:AbsenceModeState"
        const val ABSENCE_START_DATE_STATE = "core:AbsenceStartDateState"
        const val ABSENCE_END_DATE_STATE = "core:AbsenceEndDateState"
        const val TIME_PROGRAM_STATE = "core:TimeProgramState"
        const val AUTO_PROGRAM_STATE = "io:AutoProgramState"
    }
}
