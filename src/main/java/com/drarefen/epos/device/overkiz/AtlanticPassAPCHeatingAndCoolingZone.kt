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
import org.json.JSONObject

/**
 * [Device]
 *
 * Zone of a heat pump, a boiler or a zone control (its main component): whether it heats and
 * cools, its heating and cooling modes (comfort, eco, program, manual, absence) and profiles, its
 * comfort, eco, manual and derogated temperatures, and the time programs it follows. The
 * operating mode (heating, cooling ...) is the main component's.
 *
 * @param json The data returned from the server
 */
open class AtlanticPassAPCHeatingAndCoolingZone @JvmOverloads constructor(json: JSONObject? = null) : Device(json) {

    // --
    // region -- Main component
    // --

    /**
     * The heat pump, boiler or zone control of the zone, null when it is not in the setup
     */
    val mainComponent: AtlanticPassAPCHeatPump?
        get() = associatedDevice.filterIsInstance<AtlanticPassAPCHeatPump>().firstOrNull()

    /**
     * TRUE for a zone of a boiler
     */
    fun isBoiler(): Boolean = mainComponent?.isBoiler ?: false

    /**
     * TRUE for a zone of a zone control
     */
    fun isZoneControl(): Boolean = mainComponent?.isZoneControl ?: false

    /**
     * TRUE for a zone that only heats: a heating zone, or one whose thermal configuration is
     * heating
     */
    fun isHeatingOnly(): Boolean =
        widget == HEATING_ZONE_WIDGET || thermalConfigurationState == EPOSDevicesStates.ThermalConfigurationState.HEATING

    /**
     * Operating mode of the main component, UNKNOWN without one
     */
    val passAPCOperatingMode: EPOSDevicesStates.PassAPCOperatingModeState
        get() = mainComponent?.passAPCOperatingModeState ?: EPOSDevicesStates.PassAPCOperatingModeState.UNKNOWN

    /**
     * Operating mode the zone shows: the main component's, where AUTO (a zone control switching by
     * itself) becomes the direction the zone is on in, HEATING or COOLING, or STOP when neither is
     * on
     */
    val homePassAPCOperatingMode: EPOSDevicesStates.PassAPCOperatingModeState
        get() {
            val mode = passAPCOperatingMode
            if (mode != EPOSDevicesStates.PassAPCOperatingModeState.AUTO) return mode
            return when {
                heatingOnOffState == EPOSDevicesStates.OnOffState.ON -> EPOSDevicesStates.PassAPCOperatingModeState.HEATING
                coolingOnOffState == EPOSDevicesStates.OnOffState.ON -> EPOSDevicesStates.PassAPCOperatingModeState.COOLING
                else -> EPOSDevicesStates.PassAPCOperatingModeState.STOP
            }
        }

    val thermalConfigurationState: EPOSDevicesStates.ThermalConfigurationState
        get() = EPOSDevicesStates.ThermalConfigurationState.fromString(getValueForDeviceStateName(THERMAL_CONFIGURATION_STATE))

    // --
    // endregion -- Main component
    // --

    // --
    // region -- Modes
    // --

    val heatingOnOffState: EPOSDevicesStates.OnOffState
        get() = EPOSDevicesStates.OnOffState.fromString(getValueForDeviceStateName(HEATING_ON_OFF_STATE))

    val coolingOnOffState: EPOSDevicesStates.OnOffState
        get() = EPOSDevicesStates.OnOffState.fromString(getValueForDeviceStateName(COOLING_ON_OFF_STATE))

    val derogationOnOffState: EPOSDevicesStates.OnOffState
        get() = EPOSDevicesStates.OnOffState.fromString(getValueForDeviceStateName(DEROGATION_ON_OFF_STATE))

    val passAPCHeatingMode: EPOSDevicesStates.PassAPCModeState
        get() = EPOSDevicesStates.PassAPCModeState.fromString(getValueForDeviceStateName(HEATING_MODE_STATE))

    val passAPCCoolingMode: EPOSDevicesStates.PassAPCModeState
        get() = EPOSDevicesStates.PassAPCModeState.fromString(getValueForDeviceStateName(COOLING_MODE_STATE))

    val passAPCHeatingProfile: EPOSDevicesStates.PassAPCProfileState
        get() = EPOSDevicesStates.PassAPCProfileState.fromString(getValueForDeviceStateName(HEATING_PROFILE_STATE))

    val passAPCCoolingProfile: EPOSDevicesStates.PassAPCProfileState
        get() = EPOSDevicesStates.PassAPCProfileState.fromString(getValueForDeviceStateName(COOLING_PROFILE_STATE))

    /**
     * TRUE while the profile of the direction the zone is in is absence
     */
    open fun isInAwayMode(): Boolean = when (homePassAPCOperatingMode) {
        EPOSDevicesStates.PassAPCOperatingModeState.HEATING -> passAPCHeatingProfile == EPOSDevicesStates.PassAPCProfileState.ABSENCE
        EPOSDevicesStates.PassAPCOperatingModeState.COOLING -> passAPCCoolingProfile == EPOSDevicesStates.PassAPCProfileState.ABSENCE
        else -> false
    }

    // --
    // endregion -- Modes
    // --

    // --
    // region -- Temperatures
    // --

    /**
     * Temperature the zone aims at now, Float.MAX_VALUE when none was received
     */
    val targetTemperature: Float
        get() = TARGET_TEMPERATURE_STATE.stateValue(this, EPConstant.TEMPERATURE)

    /**
     * Manual heating temperature, Float.MAX_VALUE when none was received
     */
    val heatingTargetTemperature: Float
        get() = HEATING_TARGET_TEMPERATURE_STATE.stateValue(this, EPConstant.TEMPERATURE)

    /**
     * Manual cooling temperature, Float.MAX_VALUE when none was received
     */
    val coolingTargetTemperature: Float
        get() = COOLING_TARGET_TEMPERATURE_STATE.stateValue(this, EPConstant.TEMPERATURE)

    val comfortHeatingTargetTemperature: Float
        get() = COMFORT_HEATING_TARGET_TEMPERATURE_STATE.stateValue(this, EPConstant.TEMPERATURE)

    val ecoHeatingTargetTemperature: Float
        get() = ECO_HEATING_TARGET_TEMPERATURE_STATE.stateValue(this, EPConstant.TEMPERATURE)

    val comfortCoolingTargetTemperature: Float
        get() = COMFORT_COOLING_TARGET_TEMPERATURE_STATE.stateValue(this, EPConstant.TEMPERATURE)

    val ecoCoolingTargetTemperature: Float
        get() = ECO_COOLING_TARGET_TEMPERATURE_STATE.stateValue(this, EPConstant.TEMPERATURE)

    /**
     * Temperature asked for while the derogation is on, Float.MAX_VALUE when none was received
     */
    val derogatedTargetTemperature: Float
        get() = DEROGATED_TARGET_TEMPERATURE_STATE.stateValue(this, EPConstant.TEMPERATURE)

    /**
     * Minutes left before the derogation ends, 0 when none was received
     */
    val derogationRemainingTime: Int
        get() = DEROGATION_REMAINING_TIME_STATE.stateValueOrNull(this)?.toIntOrNull() ?: 0

    /**
     * Bounds of the zone's temperatures, EPConstant.COMMON_FLOAT_OPERATION's value when none was
     * received
     */
    val minHeatingTargetTemperature: Float
        get() = MIN_HEATING_TARGET_TEMPERATURE_STATE.stateValue(this, EPConstant.COMMON_FLOAT_OPERATION)

    val maxHeatingTargetTemperature: Float
        get() = MAX_HEATING_TARGET_TEMPERATURE_STATE.stateValue(this, EPConstant.COMMON_FLOAT_OPERATION)

    val minCoolingTargetTemperature: Float
        get() = MIN_COOLING_TARGET_TEMPERATURE_STATE.stateValue(this, EPConstant.COMMON_FLOAT_OPERATION)

    val maxCoolingTargetTemperature: Float
        get() = MAX_COOLING_TARGET_TEMPERATURE_STATE.stateValue(this, EPConstant.COMMON_FLOAT_OPERATION)

    /**
     * The temperature sensor of the zone: the sensor of the main component placed in the zone's
     * room; null when there is none
     */
    fun getTemperatureSensor(): TemperatureSensor? =
        associatedDevice.filterIsInstance<TemperatureSensor>().firstOrNull { placeOID.isNotEmpty() && it.placeOID == placeOID }

    /**
     * Temperature of the room, from the zone or else from its temperature sensor; Float.MAX_VALUE
     * when neither gave one
     */
    val ambianceTemperature: Float
        get() = TEMPERATURE_STATE.stateValue(this, EPConstant.TEMPERATURE).takeIf { it != Float.MAX_VALUE }
            ?: getTemperatureSensor()?.temperature ?: Float.MAX_VALUE

    fun setComfortHeatingTargetTemperature(temperature: Float, label: String?): String =
        applyWithCommand(DeviceCommandUtils.getCommandForSetComfortHeatingTargetTemperature(temperature), label)

    fun setEcoHeatingTargetTemperature(temperature: Float, label: String?): String =
        applyWithCommand(DeviceCommandUtils.getCommandForSetEcoHeatingTargetTemperature(temperature), label)

    fun setComfortCoolingTargetTemperature(temperature: Float, label: String?): String =
        applyWithCommand(DeviceCommandUtils.getCommandForSetComfortCoolingTargetTemperature(temperature), label)

    fun setEcoCoolingTargetTemperature(temperature: Float, label: String?): String =
        applyWithCommand(DeviceCommandUtils.getCommandForSetEcoCoolingTargetTemperature(temperature), label)

    fun setDerogatedTargetTemperature(temperature: Float, label: String?): String =
        applyWithCommand(DeviceCommandUtils.getCommandForDerogatedTargetTemperature(temperature), label)

    /**
     * Asks the zone for its target temperature.
     *
     * @return the id of the execution
     */
    fun refreshTargetTemperature(label: String?): String =
        applyWithCommand(DeviceCommandUtils.getCommandForRefreshTargetTemperature(), label)

    // --
    // endregion -- Temperatures
    // --

    // --
    // region -- Programs
    // --

    /**
     * Number of the time program of the main component the zone follows while heating, 1 when none
     * was received
     */
    val activeHeatingTimeProgram: Int
        get() = ACTIVE_HEATING_TIME_PROGRAM_STATE.stateValueOrNull(this)?.toIntOrNull() ?: 1

    /**
     * Number of the time program of the main component the zone follows while cooling, 1 when none
     * was received
     */
    val activeCoolingTimeProgram: Int
        get() = ACTIVE_COOLING_TIME_PROGRAM_STATE.stateValueOrNull(this)?.toIntOrNull() ?: 1

    val heatingInternalSchedulingAvailabilityState: EPOSDevicesStates.AvailabilityState
        get() = EPOSDevicesStates.AvailabilityState.fromString(getValueForDeviceStateName(HEATING_SCHEDULING_AVAILABILITY_STATE))

    val coolingInternalSchedulingAvailabilityState: EPOSDevicesStates.AvailabilityState
        get() = EPOSDevicesStates.AvailabilityState.fromString(getValueForDeviceStateName(COOLING_SCHEDULING_AVAILABILITY_STATE))

    // --
    // endregion -- Programs
    // --

    /**
     * The temperature the zone aims at follows the temperature set for the mode it is in: while
     * the zone heats (cools), a comfort or eco temperature gives the target in that mode, and the
     * manual temperature gives it in any mode but internal scheduling (the zone steered by hand).
     */
    private fun targetFollowing(onOffState: String, modeState: String, inMode: (EPOSDevicesStates.PassAPCModeState) -> Boolean, value: String): Array<DeviceState> =
        if (EPOSDevicesStates.OnOffState.fromString(getValueForDeviceStateName(onOffState)) == EPOSDevicesStates.OnOffState.ON
            && inMode(EPOSDevicesStates.PassAPCModeState.fromString(getValueForDeviceStateName(modeState)))
        ) arrayOf(DeviceState(TARGET_TEMPERATURE_STATE, CommandParameter.Type.FLOAT, value)) else arrayOf()

    /**
     * The temperature the zone aims at in [mode] while heating ([heating]) or cooling: its comfort,
     * eco or manual one, and in internal scheduling that of the level its program is at
     * ([profile]); null in any other mode.
     */
    private fun modeTemperature(heating: Boolean, mode: EPOSDevicesStates.PassAPCModeState, profile: EPOSDevicesStates.PassAPCProfileState): String? {
        val scheduled = mode == EPOSDevicesStates.PassAPCModeState.INTERNAL_SCHEDULING
        return getValueForDeviceStateName(when {
            mode == EPOSDevicesStates.PassAPCModeState.COMFORT || scheduled && profile == EPOSDevicesStates.PassAPCProfileState.COMFORT ->
                if (heating) COMFORT_HEATING_TARGET_TEMPERATURE_STATE else COMFORT_COOLING_TARGET_TEMPERATURE_STATE
            mode == EPOSDevicesStates.PassAPCModeState.ECO || scheduled && profile == EPOSDevicesStates.PassAPCProfileState.ECO ->
                if (heating) ECO_HEATING_TARGET_TEMPERATURE_STATE else ECO_COOLING_TARGET_TEMPERATURE_STATE
            mode == EPOSDevicesStates.PassAPCModeState.MANU -> if (heating) HEATING_TARGET_TEMPERATURE_STATE else COOLING_TARGET_TEMPERATURE_STATE
            else -> return null
        })
    }

    /**
     * The temperature the zone aims at while heating ([heating]) or cooling, its program at
     * [profile]: the derogated one while a derogation lasts ([derogated]), but on a zone control
     * that of its program's level; out of its program a zone control's zone aims at its manual
     * temperature (the one its Manual steers), another zone at that of its mode.
     */
    private fun aimedTemperature(heating: Boolean, derogated: Boolean, profile: EPOSDevicesStates.PassAPCProfileState): String? {
        if (derogated && !isZoneControl()) return getValueForDeviceStateName(DEROGATED_TARGET_TEMPERATURE_STATE)
        val mode = if (heating) passAPCHeatingMode else passAPCCoolingMode
        return modeTemperature(heating, if (isZoneControl() && mode != EPOSDevicesStates.PassAPCModeState.INTERNAL_SCHEDULING) EPOSDevicesStates.PassAPCModeState.MANU else mode, profile)
    }

    /** The target temperature [value] while the zone heats ([heating]) or cools; none without a value */
    private fun target(heating: Boolean, value: String?): Array<DeviceState> = if (value == null) arrayOf() else
        targetFollowing(if (heating) HEATING_ON_OFF_STATE else COOLING_ON_OFF_STATE, if (heating) HEATING_MODE_STATE else COOLING_MODE_STATE, { true }, value)

    /**
     * What a derogation switched on ([on]) or off changes besides its own state, when it changes.
     * On a zone control it moves the program to its other level (comfort, eco) until it ends: the
     * profile turns to that level and the zone aims at its temperature. Another zone aims at the
     * derogated temperature while it lasts, and at the temperature of its mode once it ends.
     */
    private fun derogation(on: Boolean): Array<DeviceState> {
        if ((derogationOnOffState == EPOSDevicesStates.OnOffState.ON) == on) return arrayOf()
        val heating = homePassAPCOperatingMode == EPOSDevicesStates.PassAPCOperatingModeState.HEATING
        var profile = if (heating) passAPCHeatingProfile else passAPCCoolingProfile
        val states = mutableListOf<DeviceState>()
        if (!on) states += DeviceState(DEROGATION_REMAINING_TIME_STATE, CommandParameter.Type.INTEGER, "0")
        if (isZoneControl()) {
            profile = when (profile) {
                EPOSDevicesStates.PassAPCProfileState.COMFORT -> EPOSDevicesStates.PassAPCProfileState.ECO
                EPOSDevicesStates.PassAPCProfileState.ECO -> EPOSDevicesStates.PassAPCProfileState.COMFORT
                else -> return states.toTypedArray()
            }
            states += DeviceState(if (heating) HEATING_PROFILE_STATE else COOLING_PROFILE_STATE, CommandParameter.Type.STRING, profile.toString())
        }
        return states.toTypedArray() + target(heating, aimedTemperature(heating, on, profile))
    }

    /**
     * The [mode] chosen for heating ([heating]) or cooling ends a derogation, and the zone aims at
     * the temperature of that mode.
     */
    private fun modeChosen(heating: Boolean, mode: String): Array<DeviceState> {
        val ended = if (derogationOnOffState != EPOSDevicesStates.OnOffState.ON) arrayOf()
            else derogation(false) + DeviceState(DEROGATION_ON_OFF_STATE, CommandParameter.Type.STRING, EPOSDevicesStates.OnOffState.OFF.toString())
        val profileState = if (heating) HEATING_PROFILE_STATE else COOLING_PROFILE_STATE
        val profile = ended.lastOrNull { it.name == profileState }?.value ?: getValueForDeviceStateName(profileState)
        return ended + target(heating, modeTemperature(heating, EPOSDevicesStates.PassAPCModeState.fromString(mode), EPOSDevicesStates.PassAPCProfileState.fromString(profile)))
    }

    /**
     * Each command of the zone gives the state it sets, with the value it sends (the derogation
     * time, sent in hours, gives the minutes left); see [targetFollowing], and for a derogation or
     * a mode [derogation] and [modeChosen]. The operating mode its main component takes, heating
     * or cooling (drying), makes it aim in that direction where [aimedTemperature] says.
     */
    override fun getStateFromCommandList(commandList: List<Command>?): List<DeviceState> =
        commandList.filterCommands { name, parameters ->
            val value = parameters?.getSafe(0)?.value.orEmpty()
            fun state(stateName: String, type: CommandParameter.Type = CommandParameter.Type.STRING) =
                arrayOf(DeviceState(stateName, type, value))
            fun heating(mode: EPOSDevicesStates.PassAPCModeState?) =
                targetFollowing(HEATING_ON_OFF_STATE, HEATING_MODE_STATE, { it == mode || mode == null && it != EPOSDevicesStates.PassAPCModeState.INTERNAL_SCHEDULING }, value)
            fun cooling(mode: EPOSDevicesStates.PassAPCModeState?) =
                targetFollowing(COOLING_ON_OFF_STATE, COOLING_MODE_STATE, { it == mode || mode == null && it != EPOSDevicesStates.PassAPCModeState.INTERNAL_SCHEDULING }, value)
            when (name) {
                "setHeatingOnOffState" -> state(HEATING_ON_OFF_STATE)
                "setCoolingOnOffState" -> state(COOLING_ON_OFF_STATE)
                "setDerogationOnOffState" -> state(DEROGATION_ON_OFF_STATE) + derogation(value == EPOSDevicesStates.OnOffState.ON.toString())
                "setPassAPCHeatingMode" -> state(HEATING_MODE_STATE) + modeChosen(true, value)
                "setPassAPCCoolingMode" -> state(COOLING_MODE_STATE) + modeChosen(false, value)
                "setTargetTemperature" -> state(TARGET_TEMPERATURE_STATE, CommandParameter.Type.FLOAT)
                "setHeatingTargetTemperature" ->
                    state(HEATING_TARGET_TEMPERATURE_STATE, CommandParameter.Type.FLOAT) + heating(null)
                "setCoolingTargetTemperature" ->
                    state(COOLING_TARGET_TEMPERATURE_STATE, CommandParameter.Type.FLOAT) + cooling(null)
                "setComfortHeatingTargetTemperature" ->
                    state(COMFORT_HEATING_TARGET_TEMPERATURE_STATE, CommandParameter.Type.FLOAT) + heating(EPOSDevicesStates.PassAPCModeState.COMFORT)
                "setEcoHeatingTargetTemperature" ->
                    state(ECO_HEATING_TARGET_TEMPERATURE_STATE, CommandParameter.Type.FLOAT) + heating(EPOSDevicesStates.PassAPCModeState.ECO)
                "setComfortCoolingTargetTemperature" ->
                    state(COMFORT_COOLING_TARGET_TEMPERATURE_STATE, CommandParameter.Type.FLOAT) + cooling(EPOSDevicesStates.PassAPCModeState.COMFORT)
                "setEcoCoolingTargetTemperature" ->
                    state(ECO_COOLING_TARGET_TEMPERATURE_STATE, CommandParameter.Type.FLOAT) + cooling(EPOSDevicesStates.PassAPCModeState.ECO)
                "setDerogatedTargetTemperature" -> state(DEROGATED_TARGET_TEMPERATURE_STATE, CommandParameter.Type.FLOAT)
                "setDerogationTime" ->
                    arrayOf(DeviceState(DEROGATION_REMAINING_TIME_STATE, CommandParameter.Type.INTEGER, ((value.toIntOrNull() ?: 0) * 60).toString()))
                "setActiveHeatingTimeProgram" -> state(ACTIVE_HEATING_TIME_PROGRAM_STATE, CommandParameter.Type.INTEGER)
                "setActiveCoolingTimeProgram" -> state(ACTIVE_COOLING_TIME_PROGRAM_STATE, CommandParameter.Type.INTEGER)
                "setPassAPCOperatingMode" -> when (EPOSDevicesStates.PassAPCOperatingModeState.fromString(value)) {
                    EPOSDevicesStates.PassAPCOperatingModeState.HEATING ->
                        target(true, aimedTemperature(true, derogationOnOffState == EPOSDevicesStates.OnOffState.ON, passAPCHeatingProfile))
                    EPOSDevicesStates.PassAPCOperatingModeState.COOLING, EPOSDevicesStates.PassAPCOperatingModeState.DRYING ->
                        target(false, aimedTemperature(false, derogationOnOffState == EPOSDevicesStates.OnOffState.ON, passAPCCoolingProfile))
                    else -> arrayOf()
                }
                else -> arrayOf()
            }
        }

    companion object {
        const val HEATING_ZONE_WIDGET = "AtlanticPassAPCHeatingZone"
        const val THERMAL_CONFIGURATION_STATE = "core:ThermalConfigurationState"
        const val HEATING_ON_OFF_STATE = "core:HeatingOnOffState"
        const val COOLING_ON_OFF_STATE = "core:CoolingOnOffState"
        const val DEROGATION_ON_OFF_STATE = "core:DerogationOnOffState"
        const val HEATING_MODE_STATE = "io:PassAPCHeatingModeState"
        const val COOLING_MODE_STATE = "io:PassAPCCoolingModeState"
        const val HEATING_PROFILE_STATE = "io:PassAPCHeatingProfileState"
        const val COOLING_PROFILE_STATE = "io:PassAPCCoolingProfileState"
        const val TARGET_TEMPERATURE_STATE = "core:TargetTemperatureState"
        const val HEATING_TARGET_TEMPERATURE_STATE = "core:HeatingTargetTemperatureState"
        const val COOLING_TARGET_TEMPERATURE_STATE = "core:CoolingTargetTemperatureState"
        const val COMFORT_HEATING_TARGET_TEMPERATURE_STATE = "core:ComfortHeatingTargetTemperatureState"
        const val ECO_HEATING_TARGET_TEMPERATURE_STATE = "core:EcoHeatingTargetTemperatureState"
        const val COMFORT_COOLING_TARGET_TEMPERATURE_STATE = "core:ComfortCoolingTargetTemperatureState"
        const val ECO_COOLING_TARGET_TEMPERATURE_STATE = "core:EcoCoolingTargetTemperatureState"
        const val DEROGATED_TARGET_TEMPERATURE_STATE = "core:DerogatedTargetTemperatureState"
        const val DEROGATION_REMAINING_TIME_STATE = "io:DerogationRemainingTimeState"
        const val MIN_HEATING_TARGET_TEMPERATURE_STATE = "core:MinimumHeatingTargetTemperatureState"
        const val MAX_HEATING_TARGET_TEMPERATURE_STATE = "core:MaximumHeatingTargetTemperatureState"
        const val MIN_COOLING_TARGET_TEMPERATURE_STATE = "core:MinimumCoolingTargetTemperatureState"
        const val MAX_COOLING_TARGET_TEMPERATURE_STATE = "core:MaximumCoolingTargetTemperatureState"
        const val TEMPERATURE_STATE = "core:TemperatureState"
        const val ACTIVE_HEATING_TIME_PROGRAM_STATE = "io:ActiveHeatingTimeProgramState"
        const val ACTIVE_COOLING_TIME_PROGRAM_STATE = "io:ActiveCoolingTimeProgramState"
        const val HEATING_SCHEDULING_AVAILABILITY_STATE = "io:HeatingInternalSchedulingAvailabilityState"
        const val COOLING_SCHEDULING_AVAILABILITY_STATE = "io:CoolingInternalSchedulingAvailabilityState"
    }
}
