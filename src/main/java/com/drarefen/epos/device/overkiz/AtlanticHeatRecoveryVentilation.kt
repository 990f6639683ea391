package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.Device
import com.drarefen.epos.device.DeviceCommandUtils
import com.drarefen.epos.device.EPConstant
import com.drarefen.epos.device.EPOSDevicesStates
import com.drarefen.epos.extension.device.stateValue
import com.drarefen.epos.extension.device.toSafeJSONObject
import com.drarefen.epos.extension.list.filterCommands
import com.drarefen.epos.extension.list.getSafe
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.CommandParameter
import com.drarefen.epos.models.DeviceState
import com.drarefen.epos.models.VentilTimeSlot
import com.drarefen.epos.models.VentilationMode
import com.drarefen.epos.parsers.JSONTimeProgramForVentilationParser
import com.drarefen.epos.parsers.JSONTimeProgramForVentilationParser.VentilProgram
import org.json.JSONArray
import org.json.JSONObject
import java.util.Calendar

/**
 * [Device]
 *
 * Heat recovery ventilation unit: air demand (auto, boost, high, away), configuration (standard,
 * comfort), ventilation mode (program, cooling ...), the program of each day and the two custom
 * programs (see [JSONTimeProgramForVentilationParser]), the filter, and the sensors of the unit:
 * inside temperature and CO2.
 *
 * @param json The data returned from the server
 */
open class AtlanticHeatRecoveryVentilation(json: JSONObject) : Device(json) {

    // --
    // region -- Modes
    // --

    /**
     * Air demand mode, UNKNOWN when none was received
     */
    val currentAirDemandState: EPOSDevicesStates.AtlanticAirDemandModeState
        get() = EPOSDevicesStates.AtlanticAirDemandModeState.fromString(getValueForDeviceStateName(AIR_DEMAND_MODE_STATE))

    /**
     * Configuration mode, UNKNOWN when none was received
     */
    val currentVentilationConfigState: EPOSDevicesStates.AtlanticVentilationConfigurationModeState
        get() = EPOSDevicesStates.AtlanticVentilationConfigurationModeState.fromString(
            getValueForDeviceStateName(VENTILATION_CONFIGURATION_MODE_STATE)
        )

    /**
     * Ventilation mode, a new object each time; every flag off when none was received
     */
    val ventilationMode: VentilationMode
        get() = VentilationMode.fromString(getValueForDeviceStateName(VENTILATION_MODE_STATE))

    /**
     * Operating state of the unit: 4 to 7 while it follows the user's mode or program, 8 to 14 in
     * auto; Int.MAX_VALUE when none was received
     */
    val operatingStateState: Int
        get() = OPERATING_STATE_STATE.stateValue(this, EPConstant.INTEGER)

    /**
     * 1 while the program commands the unit, 0 while the user's mode does; Int.MAX_VALUE when none
     * was received
     */
    val progCommandState: Int
        get() = PROG_COMMAND_STATE.stateValue(this, EPConstant.INTEGER)

    /**
     * Hours before the filter must be changed, Int.MAX_VALUE when none was received
     */
    val timeBeforeFilterChangeState: Int
        get() = TIME_BEFORE_FILTER_CHANGE_STATE.stateValue(this, EPConstant.INTEGER)

    // --
    // endregion -- Modes
    // --

    // --
    // region -- Sensors
    // --

    /**
     * @param tag end of the URL of the sensor of the unit, e.g. "#4"
     * @return the temperature that sensor measures, Float.MAX_VALUE when there is none
     */
    fun getInsideTemperature(tag: String): Float =
        associatedDevice.firstOrNull { it.deviceUrl.endsWith(tag) }
            ?.let { TemperatureSensor.HISTORY_STATE.stateValue(it, EPConstant.TEMPERATURE) }
            ?: Float.MAX_VALUE

    /**
     * @return the temperature of the outside air, from the sensor of the unit ending in
     * [OUTSIDE_SENSOR_TAG]; Float.MAX_VALUE when there is none
     */
    fun getOutsideTemperature(): Float = getInsideTemperature(OUTSIDE_SENSOR_TAG)

    /**
     * @return the CO2 sensor of the unit, null when it has none
     */
    fun getCO2Sensor(): CO2Sensor? = associatedDevice.filterIsInstance<CO2Sensor>().firstOrNull()

    /**
     * @return the CO2 concentration measured by the unit, in ppm; NaN when it has no CO2 sensor or
     * no measure
     */
    fun getCO2Concentration(): Float =
        getCO2Sensor()?.co2Concentration?.takeIf { it != Float.MAX_VALUE } ?: Float.NaN

    // --
    // endregion -- Sensors
    // --

    // --
    // region -- Program
    // --

    /**
     * The time program, a new object each time: {"daymode": {...}, "prog1": [...], "prog2": [...]}
     */
    fun getTimeProgram(): JSONObject = getValueForDeviceStateName(TIME_PROGRAM_STATE).toSafeJSONObject()

    private fun parsedProgram(): JSONTimeProgramForVentilationParser =
        JSONTimeProgramForVentilationParser().apply { parse(getTimeProgram().toString()) }

    /**
     * @param day a Calendar.DAY_OF_WEEK value
     * @return the program of that day, UNKNOWN when none
     */
    fun getModeForDay(day: Int): VentilProgram = parsedProgram().getModeForDay(day)

    /**
     * @param day a Calendar.DAY_OF_WEEK value
     * @return the slots of the program of that day
     */
    fun getTimeProgramForDay(day: Int): List<VentilTimeSlot> = parsedProgram().getTimeSlotsForDay(day)

    /**
     * Slots of the first custom program
     */
    val prog1TimeSlots: List<VentilTimeSlot>
        get() = parsedProgram().prog1TimeSlots

    /**
     * Slots of the second custom program
     */
    val prog2TimeSlots: List<VentilTimeSlot>
        get() = parsedProgram().prog2TimeSlots

    /**
     * Saves the slots of a custom program: the time program with the slots of [program] replaced,
     * then a refresh of the program. Other programs have fixed slots and send nothing.
     *
     * @param program [VentilProgram.PROG_1] or [VentilProgram.PROG_2]
     * @param timeSlots slots covering the whole day
     * @param ignoreAvailability TRUE to send even while the unit is unavailable (demo mode)
     * @return the id of the execution, "" when nothing was sent
     */
    fun saveProgram(program: VentilProgram, timeSlots: List<VentilTimeSlot>, ignoreAvailability: Boolean): String {
        val key = when (program) {
            VentilProgram.PROG_1 -> JSONTimeProgramForVentilationParser.KEY_PROG_1
            VentilProgram.PROG_2 -> JSONTimeProgramForVentilationParser.KEY_PROG_2
            else -> return ""
        }
        val slots = JSONArray().apply { timeSlots.forEach { put(it.toI2GJsonObject()) } }
        val timeProgram = getTimeProgram().put(key, slots)
        return applyWithCommand(
            listOf(
                DeviceCommandUtils.getCommandForTimeProgramState(timeProgram.toString()),
                DeviceCommandUtils.getCommandForRefreshProgram()
            ), "Save ventilation program $program", false, ignoreAvailability
        )
    }

    /**
     * Sets the program of a day: the time program with that day's program replaced, then a
     * refresh of the program.
     *
     * @param day a Calendar.DAY_OF_WEEK value
     * @return the id of the execution, "" for another value
     */
    fun setModeForDay(program: VentilProgram, day: Int): String {
        val dayKey = DAY_KEYS.getOrNull(day - Calendar.SUNDAY) ?: return ""
        val timeProgram = getTimeProgram()
        val dayModes = timeProgram.optJSONObject(JSONTimeProgramForVentilationParser.KEY_DAY_MODE) ?: JSONObject()
        timeProgram.put(JSONTimeProgramForVentilationParser.KEY_DAY_MODE, dayModes.put(dayKey, program.value))
        return applyWithCommand(
            listOf(
                DeviceCommandUtils.getCommandForTimeProgramState(timeProgram.toString()),
                DeviceCommandUtils.getCommandForRefreshProgram()
            ), "Set ventilation program of $dayKey to $program"
        )
    }

    /**
     * Asks the unit for its time program.
     *
     * @return the id of the execution
     */
    fun refreshTimeProgram(): String =
        applyWithCommand(DeviceCommandUtils.getCommandForRefreshProgram(), "Refresh ventilation program")

    // --
    // endregion -- Program
    // --

    /**
     * Each command of the unit gives the state it sets, with the value it sends; the ventilation
     * mode also gives the prog command state of its program flag.
     */
    override fun getStateFromCommandList(commandList: List<Command>?): List<DeviceState> =
        commandList.filterCommands { name, parameters ->
            val value = parameters?.getSafe(0)?.value.orEmpty()
            when (name) {
                "setAirDemandMode" -> arrayOf(DeviceState(AIR_DEMAND_MODE_STATE, CommandParameter.Type.STRING, value))
                "setVentilationConfigurationMode" ->
                    arrayOf(DeviceState(VENTILATION_CONFIGURATION_MODE_STATE, CommandParameter.Type.STRING, value))
                "setVentilationMode" -> arrayOf(
                    DeviceState(VENTILATION_MODE_STATE, CommandParameter.Type.BLOB, value),
                    DeviceState(PROG_COMMAND_STATE, CommandParameter.Type.INTEGER, if (VentilationMode.fromString(value).isProg) "1" else "0")
                )
                "setTimeProgram" -> arrayOf(DeviceState(TIME_PROGRAM_STATE, CommandParameter.Type.BLOB, value))
                else -> arrayOf()
            }
        }

    companion object {
        const val AIR_DEMAND_MODE_STATE = "io:AirDemandModeState"
        const val VENTILATION_CONFIGURATION_MODE_STATE = "io:VentilationConfigurationModeState"
        const val VENTILATION_MODE_STATE = "io:VentilationModeState"
        const val OPERATING_STATE_STATE = "io:OperatingStateState"
        const val PROG_COMMAND_STATE = "io:ProgCommandState"
        const val TIME_BEFORE_FILTER_CHANGE_STATE = "io:TimeBeforeFilterChangeState"
        const val TIME_PROGRAM_STATE = "core:TimeProgramState"
        const val OUTSIDE_SENSOR_TAG = "#5"
        private val DAY_KEYS = listOf("sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday")
    }
}
