package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.Device
import com.drarefen.epos.device.DeviceCommandUtils
import com.drarefen.epos.device.EPConstant
import com.drarefen.epos.device.EPOSDevicesStates
import com.drarefen.epos.extension.device.applyStartIdentify
import com.drarefen.epos.extension.device.applyStopIdentify
import com.drarefen.epos.extension.device.stateDate
import com.drarefen.epos.extension.device.stateValue
import com.drarefen.epos.extension.device.stateValueOrNull
import com.drarefen.epos.extension.device.toSafeJSONObject
import com.drarefen.epos.extension.list.filterCommands
import com.drarefen.epos.extension.list.getSafe
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.CommandParameter
import com.drarefen.epos.models.DHWErrorState
import com.drarefen.epos.models.DHWOperatingMode
import com.drarefen.epos.models.DeviceState
import com.drarefen.epos.models.Protocol
import com.drarefen.epos.models.TimeSlot
import com.drarefen.epos.parsers.JSONTimeProgramParser
import org.json.JSONObject
import java.util.Date

/**
 * [Device]
 *
 * Water heater: mode (auto, manual with or without eco), target temperature, boost (by duration
 * or between two dates), absence, showers, operating range and programming slots of the heat pump
 * water heaters, errors.
 *
 * The model state tells the range of the water heater (Pagosa, AEX, Mural, Split, CE, CV4,
 * CV4E, WaterDrop): each range is a word of the model name, e.g. "Pagosa 200". The Wi-Fi water
 * heaters, reached through modbuslink, are of the CE range.
 *
 * @param json The data returned from the server
 */
open class DomesticHotWaterProduction(json: JSONObject) : Device(json), IDHWErrorDevice {

    /**
     * Modes of the mode state, with their number in the mode command
     * ([DeviceCommandUtils.getCommandStringForDHWModeState]) and the value the state holds.
     */
    enum class ModeState(val modeNumber: Int, private val value: String) {
        AUTO_MODE(0, "autoMode"),
        MANUAL_ECO_ACTIVE(1, "manualEcoActive"),
        MANUAL_ECO_INACTIVE(2, "manualEcoInactive"),
        UNKNOWN(-1, "");

        override fun toString(): String = value

        companion object {
            /**
             * @param modeNumber number of the mode, as [getDHWModeState] gives it
             */
            @JvmStatic
            fun getModeFromValue(modeNumber: Int): ModeState = values().firstOrNull { it.modeNumber == modeNumber } ?: UNKNOWN

            @JvmStatic
            fun fromString(value: String?): ModeState =
                values().firstOrNull { it != UNKNOWN && it.value.equals(value, ignoreCase = true) } ?: UNKNOWN
        }
    }

    /**
     * What the water heater can do and does now, as its capabilities state holds it:
     * {"energyDemandStatus": 1, ...}
     */
    class OperatingModeCapabilities(json: JSONObject) {

        /**
         * TRUE while the water heater asks for energy, i.e. heats
         */
        val energyDemandStatus: Boolean = json.optInt("energyDemandStatus") == 1 || json.optBoolean("energyDemandStatus")
    }

    // --
    // region -- Range
    // --

    private fun isModel(range: String): Boolean =
        getValueForDeviceStateName(MODEL_STATE).orEmpty().split(Regex("[^A-Za-z0-9]+")).any { it.equals(range, ignoreCase = true) }

    fun isPagosa(): Boolean = isModel("Pagosa")

    fun isAex(): Boolean = isModel("AEX")

    fun isMural(): Boolean = isModel("Mural")

    fun isSplit(): Boolean = isModel("Split")

    fun isCV4(): Boolean = isModel("CV4")

    fun isCV4E(): Boolean = isModel("CV4E")

    fun isWaterDrop(): Boolean = isModel("WaterDrop")

    /**
     * TRUE for a Wi-Fi water heater, reached through modbuslink
     */
    fun isCEWifi(): Boolean = isProtocol(Protocol.MODBUSLINK)

    fun isCE(): Boolean = isModel("CE") || isCEWifi()

    /**
     * TRUE for a water heater of the CE range reached through io
     */
    fun isCEIO(): Boolean = isCE() && isProtocol(Protocol.IO)

    // --
    // endregion -- Range
    // --

    // --
    // region -- Mode and temperature
    // --

    /**
     * Number of the mode ([ModeState.modeNumber]), -1 when none was received
     */
    fun getDHWModeState(): Int = ModeState.fromString(getValueForDeviceStateName(DHW_MODE_STATE)).modeNumber

    /**
     * Boost and absence flags, null when none was received
     */
    val currentOperatingModeState: DHWOperatingMode?
        get() = OPERATING_MODE_STATE.stateValueOrNull(this)?.takeIf { it.isNotEmpty() }?.let { DHWOperatingMode(it.toSafeJSONObject()) }

    /**
     * Target temperature of the water in °C, Float.MAX_VALUE when none was received
     */
    val temperature: Float
        get() = TARGET_DHW_TEMPERATURE_STATE.stateValue(this, EPConstant.TEMPERATURE).takeIf { it != Float.MAX_VALUE }
            ?: TARGET_TEMPERATURE_STATE.stateValue(this, EPConstant.TEMPERATURE)

    /**
     * Capacity of the tank in litres, -1 when none was received
     */
    val capacity: Int
        get() = (IO_CAPACITY_STATE.stateValueOrNull(this) ?: MBL_CAPACITY_STATE.stateValueOrNull(this))?.toIntOrNull() ?: -1

    val heatingStatusState: EPOSDevicesStates.HeatingStatusState
        get() = EPOSDevicesStates.HeatingStatusState.fromString(getValueForDeviceStateName(HEATING_STATUS_STATE))

    /**
     * What the water heater can do and does now, null when none was received
     */
    val operatingModeCapabilities: OperatingModeCapabilities?
        get() = OPERATING_MODE_CAPABILITIES_STATE.stateValueOrNull(this)?.takeIf { it.isNotEmpty() }
            ?.let { OperatingModeCapabilities(it.toSafeJSONObject()) }

    /**
     * Litres of hot water left at the shower temperature, -1 when none was received
     */
    val hotWaterConsumption: Int
        get() = HOT_WATER_CONSUMPTION_STATE.stateValueOrNull(this)?.toFloatOrNull()?.toInt() ?: -1

    /**
     * Whether the heat pump and the electrical booster follow the programming slots or work all day
     */
    val operatingRange: EPOSDevicesStates.OperatingRangeState
        get() = EPOSDevicesStates.OperatingRangeState.fromString(getValueForDeviceStateName(OPERATING_RANGE_STATE))

    /**
     * Radio quality of a Wi-Fi water heater
     */
    fun getRSSIQuality(): EPOSDevicesStates.RSSIQualityState =
        EPOSDevicesStates.RSSIQualityState.fromString(getValueForDeviceStateName(RSSI_QUALITY_STATE))

    override fun getErrorState(): DHWErrorState? =
        ERROR_STATE.stateValueOrNull(this)?.takeIf { it.isNotEmpty() }?.let { DHWErrorState(it.toSafeJSONObject()) }

    /**
     * Makes the water heater show itself (e.g. blink) until [applyStopIdentify], so the user
     * tells which one is being paired.
     *
     * @return the id of the execution
     */
    fun applyStartIdentify(): String = applyStartIdentify("Start identify DHW")

    /**
     * Ends what [applyStartIdentify] started.
     *
     * @return the id of the execution
     */
    fun applyStopIdentify(): String = applyStopIdentify("Stop identify DHW")

    /**
     * Asks the water heater for its target temperature.
     *
     * @return the id of the execution
     */
    fun refreshTargetTemperature(): String =
        applyWithCommand(DeviceCommandUtils.getCommandForRefreshTargetTemperature(), "Refresh DHW target temperature")

    // --
    // endregion -- Mode and temperature
    // --

    // --
    // region -- Boost and absence
    // --

    fun getDHWBoostMode(): EPOSDevicesStates.DHWBoostModeState =
        EPOSDevicesStates.DHWBoostModeState.fromString(getValueForDeviceStateName(BOOST_MODE_STATE))

    /**
     * Minutes of boost left, 0 when no boost runs
     */
    val boostModeDuration: Int
        get() = BOOST_MODE_DURATION_STATE.stateValueOrNull(this)?.toIntOrNull() ?: 0

    /**
     * Starts a boost for [duration] minutes, 0 to stop it.
     *
     * @return the id of the execution
     */
    fun setBoostModeDuration(duration: Int): String =
        applyWithCommand(
            Command(SET_BOOST_MODE_DURATION).apply { addParameter(CommandParameter(duration.toString(), CommandParameter.Type.INTEGER)) },
            "Set boost mode duration $duration"
        )

    val boostStartDate: Date?
        get() = BOOST_START_DATE_STATE.stateDate(this)

    val boostEndDate: Date?
        get() = BOOST_END_DATE_STATE.stateDate(this)

    /**
     * Days of absence left, 0 when none
     */
    val awayModeDuration: Int
        get() = AWAY_MODE_DURATION_STATE.stateValueOrNull(this)?.toIntOrNull() ?: 0

    val absenceModeState: EPOSDevicesStates.AbsenceModeState
        get() = EPOSDevicesStates.AbsenceModeState.fromString(getValueForDeviceStateName(ABSENCE_MODE_STATE))

    val absenceStartDate: Date?
        get() = ABSENCE_START_DATE_STATE.stateDate(this)

    val absenceEndDate: Date?
        get() = ABSENCE_END_DATE_STATE.stateDate(this)

    // --
    // endregion -- Boost and absence
    // --

    // --
    // region -- Showers
    // --

    val numberOfExpectedShower: Int
        get() = EXPECTED_NUMBER_OF_SHOWER_STATE.stateValue(this, EPConstant.COMMON_INTEGER_OPERATION)

    val numberOfShowerRemaining: Int
        get() = NUMBER_OF_SHOWER_REMAINING_STATE.stateValue(this, EPConstant.COMMON_INTEGER_OPERATION)

    val maximalShowerManualMode: Int
        get() = MAXIMAL_SHOWER_MANUAL_MODE_STATE.stateValue(this, EPConstant.COMMON_INTEGER_OPERATION)

    val minimalShowerManualMode: Int
        get() = MINIMAL_SHOWER_MANUAL_MODE_STATE.stateValue(this, EPConstant.COMMON_INTEGER_OPERATION)

    /**
     * Showers asked for through the water heater's own controls, -1 when none was received
     */
    val numberControlShowerRequest: Int
        get() = NUMBER_CONTROL_SHOWER_REQUEST_STATE.stateValue(this, EPConstant.COMMON_INTEGER_OPERATION)

    // --
    // endregion -- Showers
    // --

    // --
    // region -- Programming slots
    // --

    /**
     * 1 when the water heater takes programming slots, 0 when not, -1 when none was received
     */
    fun getProgrammingAvailableState(): Int =
        PROGRAMMING_AVAILABLE_STATE.stateValue(this, EPConstant.COMMON_INTEGER_OPERATION)

    /**
     * The heating slots of the water heater, the same every day: "slot1" and "slot2" of its
     * programming slots state, e.g. {"slot1": {"start": "22:00", "end": "06:00"}, "slot2": {...}}.
     * A slot may end the next day. Each slot is labelled with its key.
     */
    val programmingSlots: List<TimeSlot>
        get() {
            val slots = PROGRAMMING_SLOTS_STATE.stateValueOrNull(this).toSafeJSONObject()
            return listOf("slot1", "slot2").mapNotNull { key ->
                val slot = slots.optJSONObject(key) ?: return@mapNotNull null
                val start = JSONTimeProgramParser.readTime(slot.optString(JSONTimeProgramParser.KEY_START))
                val end = JSONTimeProgramParser.readTime(slot.optString(JSONTimeProgramParser.KEY_END))
                if (start == null || end == null) null else TimeSlot(start[0], start[1], end[0], end[1], key, null)
            }
        }

    /**
     * Sends the programming slots.
     *
     * @param slots {"slot1": {"start", "end"}, "slot2": {"start", "end"}}
     * @return the id of the execution
     */
    fun setProgrammingSlots(slots: JSONObject, label: String?): String =
        applyWithCommand(
            Command(SET_PROGRAMMING_SLOTS).apply { addParameter(CommandParameter(slots.toString(), CommandParameter.Type.BLOB)) },
            label
        )

    // --
    // endregion -- Programming slots
    // --

    /**
     * Each command of the water heater gives the state it sets, with the value it sends; an
     * operating mode without boost also sets the boost time left to 0.
     */
    override fun getStateFromCommandList(commandList: List<Command>?): List<DeviceState> =
        commandList.filterCommands { name, parameters ->
            val value = parameters?.getSafe(0)?.value.orEmpty()
            fun state(stateName: String, type: CommandParameter.Type = CommandParameter.Type.STRING) =
                arrayOf(DeviceState(stateName, type, value))
            when (name) {
                "setDHWMode" -> state(DHW_MODE_STATE)
                "setCurrentOperatingMode" ->
                    // Ending the boost leaves no boost time
                    if (DHWOperatingMode(value.toSafeJSONObject()).isBoostMode()) state(OPERATING_MODE_STATE, CommandParameter.Type.BLOB)
                    else state(OPERATING_MODE_STATE, CommandParameter.Type.BLOB) + DeviceState(BOOST_MODE_DURATION_STATE, CommandParameter.Type.INTEGER, "0")
                "setTargetDHWTemperature" -> state(TARGET_DHW_TEMPERATURE_STATE, CommandParameter.Type.FLOAT)
                "setAwayModeDuration" -> state(AWAY_MODE_DURATION_STATE, CommandParameter.Type.INTEGER)
                "setExpectedNumberOfShower" -> state(EXPECTED_NUMBER_OF_SHOWER_STATE, CommandParameter.Type.INTEGER)
                "setBoostMode" -> state(BOOST_MODE_STATE)
                SET_BOOST_MODE_DURATION -> state(BOOST_MODE_DURATION_STATE, CommandParameter.Type.INTEGER)
                "setBoostStartDate" -> state(BOOST_START_DATE_STATE, CommandParameter.Type.BLOB)
                "setBoostEndDate" -> state(BOOST_END_DATE_STATE, CommandParameter.Type.BLOB)
                "setOperatingRange" -> state(OPERATING_RANGE_STATE)
                "setAbsenceMode" -> state(ABSENCE_MODE_STATE)
                "setAbsenceStartDate" -> state(ABSENCE_START_DATE_STATE, CommandParameter.Type.BLOB)
                "setAbsenceEndDate" -> state(ABSENCE_END_DATE_STATE, CommandParameter.Type.BLOB)
                SET_PROGRAMMING_SLOTS -> state(PROGRAMMING_SLOTS_STATE, CommandParameter.Type.BLOB)
                else -> arrayOf()
            }
        }

    companion object {
        const val MODEL_STATE = "io:ModelState"
        const val DHW_MODE_STATE = "io:DHWModeState"
        const val OPERATING_MODE_STATE = "core:OperatingModeState"
        const val TARGET_DHW_TEMPERATURE_STATE = "core:TargetDHWTemperatureState"
        const val TARGET_TEMPERATURE_STATE = "core:TargetTemperatureState"
        const val IO_CAPACITY_STATE = "io:DHWCapacityState"
        const val MBL_CAPACITY_STATE = "modbuslink:DHWCapacityState"
        const val HEATING_STATUS_STATE = "core:HeatingStatusState"
        const val OPERATING_MODE_CAPABILITIES_STATE = "io:OperatingModeCapabilitiesState"
        const val HOT_WATER_CONSUMPTION_STATE = "io:HotWaterConsumptionState"
        const val OPERATING_RANGE_STATE = "modbuslink:OperatingRangeState"
        const val RSSI_QUALITY_STATE = "core:RSSIQualityState"
        const val ERROR_STATE = "core:DHWErrorState"
        const val BOOST_MODE_STATE = "core:BoostModeState"
        const val BOOST_MODE_DURATION_STATE = "core:BoostModeDurationState"
        const val BOOST_START_DATE_STATE = "core:BoostStartDateState"
        const val BOOST_END_DATE_STATE = "core:BoostEndDateState"
        const val AWAY_MODE_DURATION_STATE = "io:AwayModeDurationState"
        const val ABSENCE_MODE_STATE = "core:AbsenceModeState"
        const val ABSENCE_START_DATE_STATE = "core:AbsenceStartDateState"
        const val ABSENCE_END_DATE_STATE = "core:AbsenceEndDateState"
        const val EXPECTED_NUMBER_OF_SHOWER_STATE = "core:ExpectedNumberOfShowerState"
        const val NUMBER_OF_SHOWER_REMAINING_STATE = "core:NumberOfShowerRemainingState"
        const val MAXIMAL_SHOWER_MANUAL_MODE_STATE = "core:MaximalShowerManualModeState"
        const val MINIMAL_SHOWER_MANUAL_MODE_STATE = "core:MinimalShowerManualModeState"
        const val NUMBER_CONTROL_SHOWER_REQUEST_STATE = "core:NumberControlShowerRequestState"
        const val PROGRAMMING_AVAILABLE_STATE = "core:ProgrammingAvailableState"
        const val PROGRAMMING_SLOTS_STATE = "core:ProgrammingSlotsState"

        /** Command starting a boost for a number of minutes: [BOOST_MODE_DURATION_STATE] */
        private const val SET_BOOST_MODE_DURATION = "setBoostModeDuration"

        /** Command sending the programming slots: [PROGRAMMING_SLOTS_STATE] */
        private const val SET_PROGRAMMING_SLOTS = "setProgrammingSlots"
    }
}
