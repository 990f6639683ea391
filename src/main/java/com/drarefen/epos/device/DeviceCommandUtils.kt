package com.drarefen.epos.device

import com.drarefen.epos.device.overkiz.AtlanticMultiMeterElectricHeatPump
import com.drarefen.epos.device.overkiz.ZWaveTransceiver
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.CommandParameter
import com.drarefen.epos.models.VentilationMode
import org.json.JSONObject
import java.util.Calendar
import java.util.Date

/**
 * Factories of the commands sent to devices.
 *
 * Each KDoc names the command built and, where a device reads it back, the state the command
 * sets: the getStateFromCommandList of the device maps the command to that state, with the value
 * of the first parameter unless told otherwise. Values of enum parameters are their server values
 * ([EPOSDevicesStates]).
 */
object DeviceCommandUtils {

    // --
    // region -- Parameters
    // --

    private fun command(name: String, vararg parameters: CommandParameter): Command =
        Command(name).apply { parameters.forEach { addParameter(it) } }

    private fun string(value: Any): CommandParameter = CommandParameter(value.toString(), CommandParameter.Type.STRING)

    private fun integer(value: Number): CommandParameter = CommandParameter(value.toString(), CommandParameter.Type.INTEGER)

    private fun float(value: Float): CommandParameter = CommandParameter(value.toString(), CommandParameter.Type.FLOAT)

    private fun blob(value: String): CommandParameter = CommandParameter(value, CommandParameter.Type.BLOB)

    private fun activation(active: Boolean): CommandParameter = string(if (active) "active" else "inactive")

    private fun enabling(enabled: Boolean): CommandParameter = string(if (enabled) "enabled" else "disabled")

    /**
     * A date as the JSON object the devices take, in the default time zone:
     * {"year", "month" (1 to 12), "day", "hour", "minute", "second"}.
     */
    private fun date(date: Date): CommandParameter {
        val calendar = Calendar.getInstance().apply { time = date }
        val json = JSONObject()
            .put("year", calendar.get(Calendar.YEAR))
            .put("month", calendar.get(Calendar.MONTH) + 1)
            .put("day", calendar.get(Calendar.DAY_OF_MONTH))
            .put("hour", calendar.get(Calendar.HOUR_OF_DAY))
            .put("minute", calendar.get(Calendar.MINUTE))
            .put("second", calendar.get(Calendar.SECOND))
        return blob(json.toString())
    }

    // --
    // endregion -- Parameters
    // --

    // --
    // region -- Common
    // --

    /** "open": "core:OpenClosedState" "open" */
    @JvmStatic
    fun getOpenCommand(): Command = command("open")

    /** "close": "core:OpenClosedState" "closed" */
    @JvmStatic
    fun getCloseCommand(): Command = command("close")

    /** "stop" */
    @JvmStatic
    fun getCommandForStop(): Command = command("stop")

    /** "on": "core:OnOffState" "on" */
    @JvmStatic
    fun getOnCommand(): Command = command("on")

    /** "off": "core:OnOffState" "off" */
    @JvmStatic
    fun getOffCommand(): Command = command("off")

    /** "onWithTimer" with the timer in seconds */
    @JvmStatic
    fun getOnCommandWithTimer(timer: Int): Command = command("onWithTimer", integer(timer))

    /** "setOnOff": "core:OnOffState" */
    @JvmStatic
    fun getCommandForOnOffState(onOff: EPOSDevicesStates.OnOffState): Command = command("setOnOff", string(onOff))

    /** "setOnOff" sent to a light: "core:OnOffState" */
    @JvmStatic
    fun getCommandForOnOffLight(onOff: EPOSDevicesStates.OnOffState): Command = command("setOnOff", string(onOff))

    /** "setClosure": "core:ClosureState", 0 open to 100 closed */
    @JvmStatic
    fun getCommandForClosure(closure: Int): Command = command("setClosure", integer(closure))

    /** "refreshClosure" */
    @JvmStatic
    fun getCommandForRefreshClosure(): Command = command("refreshClosure")

    /** "goToMemorized1Position": the memorized ("my") position */
    @JvmStatic
    fun getMemorizedPositionCommand(): Command = command("goToMemorized1Position")

    /** "myWithTimer" with the timer in seconds */
    @JvmStatic
    fun getMyCommandWithTimer(timer: Int): Command = command("myWithTimer", integer(timer))

    /** "moveOf" with the orientation */
    @JvmStatic
    fun getCommandForMoveOf(orientation: Int): Command = command("moveOf", integer(orientation))

    /** "tiltNegative" with the orientation and the timeout */
    @JvmStatic
    fun getCommandForTiltNegative(orientation: Int, timeout: Int): Command =
        command("tiltNegative", integer(orientation), integer(timeout))

    /** "tiltPositive" with the orientation and the timeout */
    @JvmStatic
    fun getCommandForTiltPositive(orientation: Int, timeout: Int): Command =
        command("tiltPositive", integer(orientation), integer(timeout))

    /** "tilt": "core:TiltedState" true */
    @JvmStatic
    fun getTiltCommand(): Command = command("tilt")

    /** "right": "core:TiltedState" false */
    @JvmStatic
    fun getRightCommand(): Command = command("right")

    /** "cycle" */
    @JvmStatic
    fun getCycleCommand(): Command = command("cycle")

    /** "setName": "core:NameState" */
    @JvmStatic
    fun getNameCommand(name: String): Command = command("setName", string(name))

    /** "identify" */
    @JvmStatic
    fun getCommandForIdentify(): Command = command("identify")

    /** "refreshState" */
    @JvmStatic
    fun getCommandForRefreshState(): Command = command("refreshState")

    /** "update" */
    @JvmStatic
    fun getCommandForUpdate(): Command = command("update")

    /** "resetFactoryDefaults" */
    @JvmStatic
    fun getCommandForResetFactoryDefaults(): Command = command("resetFactoryDefaults")

    /** "setTargetTemperature": "core:TargetTemperatureState" */
    @JvmStatic
    fun getCommandForTargetTemperature(temperature: Float): Command = command("setTargetTemperature", float(temperature))

    /** "refreshTargetTemperature" */
    @JvmStatic
    fun getCommandForRefreshTargetTemperature(): Command = command("refreshTargetTemperature")

    /** "refreshTemperature" */
    @JvmStatic
    fun getCommandForRefreshTemperature(): Command = command("refreshTemperature")

    /** "refreshOperatingMode" */
    @JvmStatic
    fun getCommandForRefreshOperatingMode(): Command = command("refreshOperatingMode")

    /** "setFanSpeed": "core:FanSpeedState" */
    @JvmStatic
    fun getCommandForSetFanSpeed(fanSpeed: String): Command = command("setFanSpeed", string(fanSpeed))

    /**
     * "getHistory" with the start and end times in milliseconds and the granularity ("hour",
     * "day" or "month")
     */
    @JvmStatic
    fun getCommandForGetHistory(from: Long, to: Long, granularity: String): Command =
        command("getHistory", integer(from), integer(to), string(granularity))

    // --
    // endregion -- Common
    // --

    // --
    // region -- Lights
    // --

    /** "setIntensity": "core:IntensityState" */
    @JvmStatic
    fun getCommandForIntensity(intensity: Int): Command = command("setIntensity", integer(intensity))

    /** "setIntensity": "core:IntensityState" */
    @JvmStatic
    fun getCommandForIntensityOnly(intensity: Int): Command = command("setIntensity", integer(intensity))

    /** "setIntensity" sent to the lights of a heater: "core:IntensityState" */
    @JvmStatic
    fun getCommandForI2GLightIntensity(intensity: Int): Command = command("setIntensity", integer(intensity))

    /** "setIntensityWithTimer" with the intensity, the time in seconds and the end intensity */
    @JvmStatic
    fun getCommandForSetIntensityWithTimer(intensity: Int, seconds: Int, endIntensity: Int): Command =
        command("setIntensityWithTimer", integer(intensity), integer(seconds), integer(endIntensity))

    /** Same as [getCommandForSetIntensityWithTimer] */
    @JvmStatic
    fun getCommandForSetIntensityWithTime(intensity: Int, seconds: Int, endIntensity: Int): Command =
        getCommandForSetIntensityWithTimer(intensity, seconds, endIntensity)

    /** "setColorTemperature": "core:ColorTemperatureState" */
    @JvmStatic
    fun getCommandForLightTemperature(colorTemperature: Int): Command =
        command("setColorTemperature", integer(colorTemperature))

    /** "setRGB" with red, green, blue and the transition time: "core:RGBColorState" */
    @JvmStatic
    fun getCommandForRGB(red: Int, green: Int, blue: Int, transition: Int): Command =
        command("setRGB", integer(red), integer(green), integer(blue), integer(transition))

    /** "setCieColorSpaceXY": "core:CieColorSpaceXState" and "core:CieColorSpaceYState" */
    @JvmStatic
    fun getCommandForSetCieColorSpaceXY(x: Float, y: Float): Command = command("setCieColorSpaceXY", float(x), float(y))

    /** "setRemainingTime" with the time in seconds: "core:RemainingTimeState" */
    @JvmStatic
    fun getCommandForSetRemainingTime(remainingTime: String): Command =
        command("setRemainingTime", CommandParameter(remainingTime, CommandParameter.Type.INTEGER))

    /** "refreshRemainingTime" */
    @JvmStatic
    fun getCommandForRefreshRemainingtime(): Command = command("refreshRemainingTime")

    // --
    // endregion -- Lights
    // --

    // --
    // region -- Alarm
    // --

    /** "arm": "core:ArmedState" true, "verisure:AlarmPanelMainArmTypeState" "armed" */
    @JvmStatic
    fun getCommandForArm(): Command = command("arm")

    /** "arm" with the authentication code */
    @JvmStatic
    fun getCommandForArm(authentication: String): Command = command("arm", string(authentication))

    /** "disarm": "core:ArmedState" false */
    @JvmStatic
    fun getCommandForDisarm(): Command = command("disarm")

    /** "disarm" with the authentication code */
    @JvmStatic
    fun getCommandForDisarm(authentication: String): Command = command("disarm", string(authentication))

    /** "armAnnex": "verisure:AnnexArmedState" "armed" */
    @JvmStatic
    fun getCommandForArmAnnex(): Command = command("armAnnex")

    /** "disarmAnnex" */
    @JvmStatic
    fun getCommandForDisarmAnnex(): Command = command("disarmAnnex")

    /** "armDay": "verisure:AlarmPanelMainArmTypeState" "armedDay" */
    @JvmStatic
    fun getCommandForArmPartialDay(): Command = command("armDay")

    /** "armNight": "verisure:AlarmPanelMainArmTypeState" "armedNight" */
    @JvmStatic
    fun getCommandForArmPartialNight(): Command = command("armNight")

    /** "armPerimeter": "verisure:PerimeterArmedState" "armed" */
    @JvmStatic
    fun getCommandForArmPerimeter(): Command = command("armPerimeter")

    /** "checkEventTrigger" with the kind of check, e.g. "short" */
    @JvmStatic
    fun getCommandForCheckEventTrigger(type: String): Command = command("checkEventTrigger", string(type))

    // --
    // endregion -- Alarm
    // --

    // --
    // region -- Heaters
    // --

    /**
     * "setHeatingLevel", or "setHeatingLevelForTrigger" for a command kept in a trigger:
     * "io:TargetHeatingLevelState"
     */
    @JvmStatic
    fun getCommandForHeatingMode(mode: EPOSDevicesStates.AtlanticElectricalHeaterModeState, forTrigger: Boolean): Command =
        command(if (forTrigger) "setHeatingLevelForTrigger" else "setHeatingLevel", string(mode))

    /** "cancelHeatingLevel" with the level to leave */
    @JvmStatic
    fun getCommandForCancelHeatingMode(mode: EPOSDevicesStates.AtlanticElectricalHeaterModeState): Command =
        command("cancelHeatingLevel", string(mode))

    /** "refreshHeatingLevel" */
    @JvmStatic
    fun getCommandForRefreshHeatingLevel(): Command = command("refreshHeatingLevel")

    /**
     * "setOperatingMode" with the mode and, when given, the scheduling type:
     * "core:OperatingModeState". No command for UNKNOWN.
     */
    @JvmStatic
    fun getCommandForOperatingMode(mode: EPOSDevicesStates.AtlanticOperatingModeState, schedulingType: String?): Command? {
        if (mode == EPOSDevicesStates.AtlanticOperatingModeState.UNKNOWN) return null
        return command("setOperatingMode", string(mode)).apply {
            if (!schedulingType.isNullOrEmpty()) addParameter(string(schedulingType))
        }
    }

    /** "setSchedulingType": "io:SchedulingTypeState" */
    @JvmStatic
    fun getCommandForSchedulingType(schedulingType: EPOSDevicesStates.AtlanticSchedulingTypeState): Command =
        command("setSchedulingType", string(schedulingType))

    /** "setDerogatedTargetTemperature": "core:DerogatedTargetTemperatureState" */
    @JvmStatic
    fun getCommandForDerogatedTargetTemperature(temperature: Float): Command =
        command("setDerogatedTargetTemperature", float(temperature))

    /** "setPreviousTargetTemperature": back to the target temperature before a derogation */
    @JvmStatic
    fun getCommandForSetPreviousTargetTemperature(temperature: Float): Command =
        command("setPreviousTargetTemperature", float(temperature))

    /**
     * "setSetpointLoweringTemperatureInProgMode", the eco lowering from comfort:
     * "io:SetpointLoweringTemperatureInProgModeState"
     */
    @JvmStatic
    fun getCommandForSetPointLoweringTemperature(temperature: Float): Command =
        command("setSetpointLoweringTemperatureInProgMode", float(temperature))

    /** "refreshSetpointLoweringTemperatureInProgMode" */
    @JvmStatic
    fun getCommandForRefreshSetpointLoweringTemperatureInProgMode(): Command =
        command("refreshSetpointLoweringTemperatureInProgMode")

    /** "setOccupancyActivation": "core:OccupancyActivationState" "active" or "inactive" */
    @JvmStatic
    fun getCommandForOccupancyActivation(active: Boolean): Command = command("setOccupancyActivation", activation(active))

    /**
     * "setOpenWindowDetectionActivation": "core:OpenWindowDetectionActivationState" "active" or
     * "inactive"
     */
    @JvmStatic
    fun getCommandForOpenWindowDetectionActivationState(active: Boolean): Command =
        command("setOpenWindowDetectionActivation", activation(active))

    /** "setBoostActivation": "core:BoostActivationState" "active" or "inactive" */
    @JvmStatic
    fun getCommandForSetBoostActivation(active: Boolean): Command = command("setBoostActivation", activation(active))

    /** "setTimeProgram" with the week program as JSON: "core:TimeProgramState" */
    @JvmStatic
    fun getCommandForTimeProgramState(timeProgram: String): Command = command("setTimeProgram", blob(timeProgram))

    /** The day command named by [commandName] with the program of that day as JSON */
    @JvmStatic
    fun getCommandForSetTimeProgramForDay(commandName: String, program: JSONObject): Command =
        command(commandName, blob(program.toString()))

    /** "setExpectedPresence" with the next expected presence */
    @JvmStatic
    fun getCommandForExpectedPresence(timeProgram: String): Command = command("setExpectedPresence", string(timeProgram))

    /** "refreshCoexistenceID" */
    @JvmStatic
    fun getCommandForRefreshCoexistenceID(): Command = command("refreshCoexistenceID")

    /** "twinningExit" with the exit mode */
    @JvmStatic
    fun getCommandForTwinningExit(mode: Int): Command = command("twinningExit", integer(mode))

    /** "setComfortTemperature": "core:ComfortRoomTemperatureState" */
    @JvmStatic
    fun getCommandForComfortTemperature(temperature: Float): Command = command("setComfortTemperature", float(temperature))

    /** "setComfortTemperature" with a named value, e.g. "previous" */
    @JvmStatic
    fun getCommandForComfortTemperature(value: String): Command = command("setComfortTemperature", string(value))

    /** "setReducedTemperature": "core:ReducedTemperatureState" */
    @JvmStatic
    fun getCommandForReducedTemperature(temperature: Float): Command = command("setReducedTemperature", float(temperature))

    /** "setAbsenceMode": "core:AbsenceModeState" */
    @JvmStatic
    fun getCommandForSetAbsenceMode(absenceMode: EPOSDevicesStates.AbsenceModeState): Command =
        command("setAbsenceMode", string(absenceMode))

    /**
     * "setAbsenceStartDate" or "setAbsenceEndDate" with the date:
     * "core:AbsenceStartDateState" or "core:AbsenceEndDateState"
     */
    @JvmStatic
    fun getCommandForSetAbsenceDate(start: Boolean, date: Date): Command =
        command(if (start) "setAbsenceStartDate" else "setAbsenceEndDate", date(date))

    /** "setDateTime" with the date of the device */
    @JvmStatic
    fun getCommandForSetDateTime(date: Date): Command = command("setDateTime", date(date))

    // --
    // endregion -- Heaters
    // --

    // --
    // region -- Towel dryers
    // --

    /** "setTowelDryerOperatingMode": "io:TowelDryerOperatingModeState" */
    @JvmStatic
    fun getCommandForSetTowelDryerOperatingMode(mode: EPOSDevicesStates.TowelDryerOperatingState): Command =
        command("setTowelDryerOperatingMode", string(mode))

    /** "setTowelDryerTemporaryState": "io:TowelDryerTemporaryStateState" */
    @JvmStatic
    fun getCommandForSetTowelDryerTemporaryState(state: EPOSDevicesStates.TowelDryerTemporaryState): Command =
        command("setTowelDryerTemporaryState", string(state))

    /** "setTowelDryerBoostModeDuration" in minutes: "io:TowelDryerBoostModeDurationState" */
    @JvmStatic
    fun getCommandForSetTowelDryerBoostDuration(duration: Int): Command =
        command("setTowelDryerBoostModeDuration", integer(duration))

    /** "setDryingDuration" in minutes: "io:DryingDurationState" */
    @JvmStatic
    fun getCommandForSetDryingDuration(duration: Int): Command = command("setDryingDuration", integer(duration))

    /** "setTowelDryerTimeProgram" with the week program as JSON: "core:TimeProgramState" */
    @JvmStatic
    fun getCommandForSetTowelDryerTimeProgramState(timeProgram: String): Command =
        command("setTowelDryerTimeProgram", blob(timeProgram))

    // --
    // endregion -- Towel dryers
    // --

    // --
    // region -- Hot water
    // --

    /**
     * "setDHWMode" from the mode number: 0 "autoMode", 1 "manualEcoActive", 2 "manualEcoInactive":
     * "io:DHWModeState"
     */
    @JvmStatic
    fun getCommandStringForDHWModeState(modeNumber: Int): Command =
        command(
            "setDHWMode", string(
                when (modeNumber) {
                    0 -> "autoMode"
                    1 -> "manualEcoActive"
                    else -> "manualEcoInactive"
                }
            )
        )

    /** "refreshDHWMode" */
    @JvmStatic
    fun getCommandForRefreshDHWModeState(): Command = command("refreshDHWMode")

    /** "setCurrentOperatingMode" with the mode as JSON: "core:OperatingModeState" */
    @JvmStatic
    fun getCommandForDHWOperatingModeState(operatingMode: String): Command =
        command("setCurrentOperatingMode", blob(operatingMode))

    /** "setTargetDHWTemperature": "core:TargetDHWTemperatureState" */
    @JvmStatic
    fun getPagosaCommandForDHWTargetTemperature(temperature: Float): Command =
        command("setTargetDHWTemperature", float(temperature))

    /** "setAwayModeDuration" in days: "io:AwayModeDurationState" */
    @JvmStatic
    fun getCommandForAwayModeDuration(days: Int): Command = command("setAwayModeDuration", integer(days))

    /** "setExpectedNumberOfShower": "core:ExpectedNumberOfShowerState" */
    @JvmStatic
    fun getCommandForSetExpectedNumberOfShower(numberOfShower: Int): Command =
        command("setExpectedNumberOfShower", integer(numberOfShower))

    /** "setBoostMode": "core:BoostModeState" */
    @JvmStatic
    fun getCommandForSetDHWBoostMode(boostMode: EPOSDevicesStates.DHWBoostModeState): Command =
        command("setBoostMode", string(boostMode))

    /**
     * "setBoostStartDate" or "setBoostEndDate" with the date:
     * "core:BoostStartDateState" or "core:BoostEndDateState"
     */
    @JvmStatic
    fun getCommandForSetBoostDate(start: Boolean, date: Date): Command =
        command(if (start) "setBoostStartDate" else "setBoostEndDate", date(date))

    /** "refreshBoostStartDate" */
    @JvmStatic
    fun getCommandForRefreshBoostStartDate(): Command = command("refreshBoostStartDate")

    /** "refreshBoostEndDate" */
    @JvmStatic
    fun getCommandForRefreshBoostEndDate(): Command = command("refreshBoostEndDate")

    /** "refreshBoostModeDuration" */
    @JvmStatic
    fun getCommandForRefreshBoostModeDuration(): Command = command("refreshBoostModeDuration")

    /** "setOperatingRange": "modbuslink:OperatingRangeState" */
    @JvmStatic
    fun getCommandForSetOperatingRangeState(operatingRange: EPOSDevicesStates.OperatingRangeState): Command =
        command("setOperatingRange", string(operatingRange))

    /** "refreshHeatingStatus" */
    @JvmStatic
    fun getCommandForRefreshHeatingStatus(): Command = command("refreshHeatingStatus")

    /** "refreshNumberControlShowerRequest" */
    @JvmStatic
    fun getCommandForRefreshNumberControlShowerRequest(): Command = command("refreshNumberControlShowerRequest")

    /** "refreshNumberOfShowerRemaining" */
    @JvmStatic
    fun getCommandForRefreshNumberOfShowerRemaining(): Command = command("refreshNumberOfShowerRemaining")

    /** "refreshProgrammingAvailable" */
    @JvmStatic
    fun getCommandForRefreshProgrammingAvailable(): Command = command("refreshProgrammingAvailable")

    // --
    // endregion -- Hot water
    // --

    // --
    // region -- Heat pumps
    // --

    /** "setPassAPCOperatingMode": "io:PassAPCOperatingModeState" */
    @JvmStatic
    fun getCommandForSetPassAPCOperatingMode(mode: EPOSDevicesStates.PassAPCOperatingModeState): Command =
        command("setPassAPCOperatingMode", string(mode))

    /**
     * "setPassAPCHeatingMode" or "setPassAPCCoolingMode":
     * "io:PassAPCHeatingModeState" or "io:PassAPCCoolingModeState"
     */
    @JvmStatic
    fun getCommandForSetPassAPCHeatingCoolingModeState(heating: Boolean, mode: EPOSDevicesStates.PassAPCModeState): Command =
        command(if (heating) "setPassAPCHeatingMode" else "setPassAPCCoolingMode", string(mode))

    /**
     * "setHeatingOnOffState" or "setCoolingOnOffState":
     * "core:HeatingOnOffState" or "core:CoolingOnOffState"
     */
    @JvmStatic
    fun getCommandForSetHeatingCoolingOnOffState(heating: Boolean, onOff: EPOSDevicesStates.OnOffState): Command =
        command(if (heating) "setHeatingOnOffState" else "setCoolingOnOffState", string(onOff))

    /** "setHeatingCoolingAutoSwitch": "core:HeatingCoolingAutoSwitchState" */
    @JvmStatic
    fun getCommandForSetHeatingCoolingAutoSwitch(onOff: EPOSDevicesStates.OnOffState): Command =
        command("setHeatingCoolingAutoSwitch", string(onOff))

    /** "setDerogationOnOffState": "core:DerogationOnOffState" */
    @JvmStatic
    fun getCommandForSetDerogationOnOffState(onOff: EPOSDevicesStates.OnOffState): Command =
        command("setDerogationOnOffState", string(onOff))

    /** "setDerogationTime" in hours: "io:DerogationRemainingTimeState" */
    @JvmStatic
    fun getCommandForSetDerogationTime(duration: Int): Command = command("setDerogationTime", integer(duration))

    /** "refreshDerogationRemainingTime" */
    @JvmStatic
    fun getCommandForRefreshDerogationRemainingtime(): Command = command("refreshDerogationRemainingTime")

    /** "setHeatingTargetTemperature": "core:HeatingTargetTemperatureState" */
    @JvmStatic
    fun getCommandForSetHeatingTargetTemperature(temperature: Float): Command =
        command("setHeatingTargetTemperature", float(temperature))

    /** "setCoolingTargetTemperature": "core:CoolingTargetTemperatureState" */
    @JvmStatic
    fun getCommandForSetCoolingTargetTemperature(temperature: Float): Command =
        command("setCoolingTargetTemperature", float(temperature))

    /** "setComfortHeatingTargetTemperature": "core:ComfortHeatingTargetTemperatureState" */
    @JvmStatic
    fun getCommandForSetComfortHeatingTargetTemperature(temperature: Float): Command =
        command("setComfortHeatingTargetTemperature", float(temperature))

    /** "setEcoHeatingTargetTemperature": "core:EcoHeatingTargetTemperatureState" */
    @JvmStatic
    fun getCommandForSetEcoHeatingTargetTemperature(temperature: Float): Command =
        command("setEcoHeatingTargetTemperature", float(temperature))

    /** "setComfortCoolingTargetTemperature": "core:ComfortCoolingTargetTemperatureState" */
    @JvmStatic
    fun getCommandForSetComfortCoolingTargetTemperature(temperature: Float): Command =
        command("setComfortCoolingTargetTemperature", float(temperature))

    /** "setEcoCoolingTargetTemperature": "core:EcoCoolingTargetTemperatureState" */
    @JvmStatic
    fun getCommandForSetEcoCoolingTargetTemperature(temperature: Float): Command =
        command("setEcoCoolingTargetTemperature", float(temperature))

    /** "setAbsenceHeatingTargetTemperature": "core:AbsenceHeatingTargetTemperatureState" */
    @JvmStatic
    fun getCommandForSetAbsenceHeatingTargetTemperature(temperature: Float): Command =
        command("setAbsenceHeatingTargetTemperature", float(temperature))

    /** "setAbsenceCoolingTargetTemperature": "core:AbsenceCoolingTargetTemperatureState" */
    @JvmStatic
    fun getCommandForSetAbsenceCoolingTargetTemperature(temperature: Float): Command =
        command("setAbsenceCoolingTargetTemperature", float(temperature))

    /** "setAbsenceStartDateTime" with the date: "core:AbsenceStartDateTimeState" */
    @JvmStatic
    fun getCommandForSetAbsenceStartDateTimeState(time: Long): Command =
        command("setAbsenceStartDateTime", date(Date(time)))

    /** "setAbsenceEndDateTime" with the date: "core:AbsenceEndDateTimeState" */
    @JvmStatic
    fun getCommandForSetAbsenceEndDateTimeState(time: Long): Command =
        command("setAbsenceEndDateTime", date(Date(time)))

    /** "cancelAbsence" */
    @JvmStatic
    fun getCommandForCancelPassAPCAbsence(): Command = command("cancelAbsence")

    /** "setPassAPCDHWMode": "io:PassAPCDHWModeState" */
    @JvmStatic
    fun getCommandForSetPassAPCDHWMode(mode: EPOSDevicesStates.PassAPCDHWModeState): Command =
        command("setPassAPCDHWMode", string(mode))

    /** "setDHWOnOffState": "io:DHWOnOffState" */
    @JvmStatic
    fun getCommandForSetDHWOnOffState(onOff: EPOSDevicesStates.OnOffState): Command =
        command("setDHWOnOffState", string(onOff))

    /** "setBoostOnOffState": "core:BoostOnOffState" */
    @JvmStatic
    fun getCommandForSetBoostOnOffState(onOff: EPOSDevicesStates.OnOffState): Command =
        command("setBoostOnOffState", string(onOff))

    /** "setActiveHeatingTimeProgram" with the number of the program: "io:ActiveHeatingTimeProgramState" */
    @JvmStatic
    fun getCommandForSetZoneActiveHeatingTimeProgram(program: Int): Command =
        command("setActiveHeatingTimeProgram", integer(program))

    /** "setTimeProgramById" with the number of the program and the program as JSON */
    @JvmStatic
    fun getCommandForSetTimeProgramById(id: String, timeProgram: String): Command =
        command("setTimeProgramById", CommandParameter(id, CommandParameter.Type.INTEGER), blob(timeProgram))

    /** "refreshPassAPCHeatingMode" */
    @JvmStatic
    fun getCommandForRefreshPassAPCHeatingMode(): Command = command("refreshPassAPCHeatingMode")

    /** "refreshPassAPCCoolingMode" */
    @JvmStatic
    fun getCommandForRefreshPassAPCCoolingMode(): Command = command("refreshPassAPCCoolingMode")

    /** "refreshPassAPCHeatingProfile" */
    @JvmStatic
    fun getCommandForRefreshPassAPCHeatingProfile(): Command = command("refreshPassAPCHeatingProfile")

    /** "refreshPassAPCCoolingProfile" */
    @JvmStatic
    fun getCommandForRefreshPassAPCCoolingProfile(): Command = command("refreshPassAPCCoolingProfile")

    /** "refreshZonesPassAPCHeatingProfile" or "refreshZonesPassAPCCoolingProfile" */
    @JvmStatic
    fun getCommandForRefreshZonesPassAPCProfile(heating: Boolean): Command =
        command(if (heating) "refreshZonesPassAPCHeatingProfile" else "refreshZonesPassAPCCoolingProfile")

    /** "refreshZonesTargetTemperature" */
    @JvmStatic
    fun getCommandForRefreshZonesTargetTemperatures(): Command = command("refreshZonesTargetTemperature")

    /** "activateHeatPumpMode" */
    @JvmStatic
    fun getCommandForActivateHeatPumpMode(): Command = command("activateHeatPumpMode")

    /** "setConfigurationServices": "io:ConfigurationServicesState" */
    @JvmStatic
    fun getCommandForSetConfigurationServices(config: AtlanticMultiMeterElectricHeatPump.Config): Command =
        command("setConfigurationServices", string(config))

    // --
    // endregion -- Heat pumps
    // --

    // --
    // region -- Ventilation
    // --

    /** "setAirDemandMode": "io:AirDemandModeState" */
    @JvmStatic
    fun getCommandForHeatAirDemandMode(mode: EPOSDevicesStates.AtlanticAirDemandModeState): Command =
        command("setAirDemandMode", string(mode))

    /** "setVentilationMode" with the mode as JSON: "io:VentilationModeState" */
    @JvmStatic
    fun getCommandForVentilationMode(mode: VentilationMode): Command = command("setVentilationMode", blob(mode.toString()))

    /** "setVentilationConfigurationMode": "io:VentilationConfigurationModeState" */
    @JvmStatic
    fun getCommandForHeatVentilationConfigurationMode(mode: EPOSDevicesStates.AtlanticVentilationConfigurationModeState): Command =
        command("setVentilationConfigurationMode", string(mode))

    /** "refreshVentilationState" */
    @JvmStatic
    fun getCommandForRefreshVentilationState(): Command = command("refreshVentilationState")

    /** "refreshVentilationConfigurationMode" */
    @JvmStatic
    fun getCommandForRefreshVentilationConfigurationMode(): Command = command("refreshVentilationConfigurationMode")

    /** "refreshProgram" */
    @JvmStatic
    fun getCommandForRefreshProgram(): Command = command("refreshProgram")

    // --
    // endregion -- Ventilation
    // --

    // --
    // region -- Other heating interfaces
    // --

    /** "setHeatingMode": "ariston:ZoneHeatingModeState" */
    @JvmStatic
    fun getCommandForAristonSetHeatingMode(mode: EPOSDevicesStates.AristonZoneHeatingMode): Command =
        command("setHeatingMode", string(mode))

    /** "setTargetRoomTemperature": "core:TargetRoomTemperatureState" */
    @JvmStatic
    fun getCommandForAristonSetTargetTemperature(temperature: Float): Command =
        command("setTargetRoomTemperature", float(temperature))

    /**
     * "setDerogatedTargetTemperature" with the temperature and the derogation on/off state:
     * "core:DerogatedTargetTemperatureState"
     */
    @JvmStatic
    fun getCommandForDerogatedTargetTemperatureState(temperature: Float, onOff: EPOSDevicesStates.OnOffState): Command =
        command("setDerogatedTargetTemperature", float(temperature), string(onOff))

    /** "setThermalConfiguration": "core:ThermalConfigurationState" */
    @JvmStatic
    fun getCommandForSetThermalConfigurationMode(mode: EPOSDevicesStates.HeatingInterfaceConfigurationMode): Command =
        command("setThermalConfiguration", string(mode))

    /** "setNestOperatingMode": "nest:NestOperatingModeState" */
    @JvmStatic
    fun getCommandForNestOperatingMode(mode: EPOSDevicesStates.NestOperatingMode): Command =
        command("setNestOperatingMode", string(mode))

    /** "refreshThermalConfigurationAvailability" */
    @JvmStatic
    fun getCommandForRefreshThermalAvailability(): Command = command("refreshThermalConfigurationAvailability")

    /** "refreshThermalConfiguration" */
    @JvmStatic
    fun getCommandForRefreshThermalConfiguration(): Command = command("refreshThermalConfiguration")

    /** "refreshSystemStatus" */
    @JvmStatic
    fun getCommandForRefreshSystemStatus(): Command = command("refreshSystemStatus")

    /** "setOccupancy" "personInside": "core:OccupancyState" */
    @JvmStatic
    fun getCommandForPersonInside(): Command = command("setOccupancy", string(EPOSDevicesStates.OccupancyState.PERSON_INSIDE))

    /** "setOccupancy" "noPersonInside": "core:OccupancyState" */
    @JvmStatic
    fun getCommandForNoPersonInside(): Command =
        command("setOccupancy", string(EPOSDevicesStates.OccupancyState.NO_PERSON_INSIDE))

    /** "setOperatingMode": "core:OperatingModeState" */
    @JvmStatic
    fun getCommandForOperationModeState(mode: EPOSDevicesStates.NetatmoOperatingModeState): Command =
        command("setOperatingMode", string(mode))

    /** "setNetatmoOperatingMode": "core:OperatingModeState" */
    @JvmStatic
    fun getCommandForNetatmoOperatingMode(mode: EPOSDevicesStates.NetatmoOperatingModeState): Command =
        command("setNetatmoOperatingMode", string(mode))

    /** "setNetatmoOperatingMode" until the end time in seconds: "core:OperatingModeState" */
    @JvmStatic
    fun getCommandForNetatmoOperatingMode(mode: EPOSDevicesStates.NetatmoOperatingModeState, endTime: Int): Command =
        command("setNetatmoOperatingMode", string(mode), integer(endTime))

    /** "setNetatmoPilotWireMode": "netatmo:NetatmoPilotWireModeState" */
    @JvmStatic
    fun getCommandForNetatmoPilotWireMode(mode: EPOSDevicesStates.NetatmoPilotWireModeState): Command =
        command("setNetatmoPilotWireMode", string(mode))

    /**
     * "setNetatmoDerogatedTargetRoomTemperature" until the end time in seconds:
     * "core:TargetTemperatureState"
     */
    @JvmStatic
    fun getCommandForNetatmoDerogatedTargetRoomTemperature(temperature: Float, endTime: Int): Command =
        command("setNetatmoDerogatedTargetRoomTemperature", float(temperature), integer(endTime))

    /** "cancelNetatmoDerogatedTargetTemperature" */
    @JvmStatic
    fun getCommandForCancelNetatmoDerogatedTargetTemperature(): Command =
        command("cancelNetatmoDerogatedTargetTemperature")

    /** "refreshAllThermostatStates" */
    @JvmStatic
    fun getCommandForRefreshAllThermostatStates(): Command = command("refreshAllThermostatStates")

    // --
    // endregion -- Other heating interfaces
    // --

    // --
    // region -- Pod, stacks and transceivers
    // --

    /** "refreshPodMode" */
    @JvmStatic
    fun getCommandForPodRefresh(): Command = command("refreshPodMode")

    /** "setPodLedOn" */
    @JvmStatic
    fun getCommandForPodLedOn(): Command = command("setPodLedOn")

    /** "setPodLedOff" */
    @JvmStatic
    fun getCommandForPodLedOff(): Command = command("setPodLedOff")

    /** "setCountryCode": "core:CountryCodeState" */
    @JvmStatic
    fun getCommandForSetCountryCode(countryCode: String): Command = command("setCountryCode", string(countryCode))

    /** "activateRepeaterLevel1": "enocean:RepeaterLevelState" "level1" */
    @JvmStatic
    fun getActivateRepeaterLevel1(): Command = command("activateRepeaterLevel1")

    /** "activateRepeaterLevel2": "enocean:RepeaterLevelState" "level2" */
    @JvmStatic
    fun getActivateRepeaterLevel2(): Command = command("activateRepeaterLevel2")

    /** "deactivateRepeater": "enocean:RepeaterLevelState" "off" */
    @JvmStatic
    fun deactivateRepeater(): Command = command("deactivateRepeater")

    /** "discoverSensors" of the given kind, e.g. "all" */
    @JvmStatic
    fun getCommandForDiscoverSensors(type: String): Command = command("discoverSensors", string(type))

    /** "discoverActuators" of the given kind, e.g. "all" */
    @JvmStatic
    fun getCommandForDiscoverActuators(type: String): Command = command("discoverActuators", string(type))

    /** "discoverSomfyUnsetActuators" */
    @JvmStatic
    fun getCommandForDiscoverSomfyUnsetActuators(): Command = command("discoverSomfyUnsetActuators")

    /** "joinNetwork" */
    @JvmStatic
    fun getCommandForJoinNetwork(): Command = command("joinNetwork")

    /** "shareNetwork" */
    @JvmStatic
    fun getCommandShareNetwork(): Command = command("shareNetwork")

    /** "learnWithTimeout" with the timeout in seconds */
    @JvmStatic
    fun getCommandForLearnWithTimeout(timeout: Int): Command = command("learnWithTimeout", integer(timeout))

    /** "learnWithAddress" with the address and the timeout */
    @JvmStatic
    fun getCommandForLearnWithAddress(address: Int, timeout: Int): Command =
        command("learnWithAddress", integer(address), integer(timeout))

    /** "learnWithProfile" with the profile and the timeout */
    @JvmStatic
    fun getCommandForLearnWithProfile(profile: Int, timeout: Int): Command =
        command("learnWithProfile", integer(profile), integer(timeout))

    /** "learnWithProfileAndSubtype" with the profile, the subtype and the timeout */
    @JvmStatic
    fun getCommandForLearnWithProfileAndSubtype(profile: Int, subtype: Int, timeout: Int): Command =
        command("learnWithProfileAndSubtype", integer(profile), integer(subtype), integer(timeout))

    /** "learnWithProfileAndSubtypeAndAddress" with the profile, the subtype, the address and the timeout */
    @JvmStatic
    fun getCommandForLearnWithProfileAndSubtypeAndAddress(profile: Int, subtype: Int, address: Int, timeout: Int): Command =
        command("learnWithProfileAndSubtypeAndAddress", integer(profile), integer(subtype), integer(address), integer(timeout))

    /** "startExclusion" with the timeout */
    @JvmStatic
    fun getCommandForStartExclusion(timeout: Int): Command = command("startExclusion", integer(timeout))

    /** "startExclusion" with the timeout and the mode */
    @JvmStatic
    fun getCommandForStartExclusionWithMode(timeout: Int, mode: ZWaveTransceiver.Mode): Command =
        command("startExclusion", integer(timeout), string(mode.value))

    /** "stopExclusion" with the timeout */
    @JvmStatic
    fun getCommandForStopExclusion(timeout: Int): Command = command("stopExclusion", integer(timeout))

    /** "startInclusion" with the timeout */
    @JvmStatic
    fun getCommandForStartInclusion(timeout: Int): Command = command("startInclusion", integer(timeout))

    /** "startInclusion" with the timeout and the mode */
    @JvmStatic
    fun getCommandForStartInclusionWithMode(timeout: Int, mode: ZWaveTransceiver.Mode): Command =
        command("startInclusion", integer(timeout), string(mode.value))

    /** "startInclusion" with the timeout, the mode and the security level */
    @JvmStatic
    fun getCommandForStartInclusionWithModeAndSecurityLevel(
        timeout: Int,
        mode: ZWaveTransceiver.Mode,
        security: ZWaveTransceiver.Security
    ): Command = command("startInclusion", integer(timeout), string(mode.value), string(security.value))

    /** "stopInclusion" */
    @JvmStatic
    fun getCommandForStopInclusion(): Command = command("stopInclusion")

    /** "startLearn" with the timeout */
    @JvmStatic
    fun getCommandForStartLearn(timeout: Int): Command = command("startLearn", integer(timeout))

    /** "startLearn" with the timeout and the mode */
    @JvmStatic
    fun getCommandForStartLearnWithMode(timeout: Int, mode: ZWaveTransceiver.LearnMode): Command =
        command("startLearn", integer(timeout), string(mode.value))

    /** "stopLearn" */
    @JvmStatic
    fun getCommandForStopLearn(): Command = command("stopLearn")

    /** "isFailedNode" with the node id */
    @JvmStatic
    fun getCommandForIsFailedNode(nodeId: Int): Command = command("isFailedNode", integer(nodeId))

    /** "removeFailedNode" with the node id */
    @JvmStatic
    fun getCommandForRemoveFailedNode(nodeId: Int): Command = command("removeFailedNode", integer(nodeId))

    /** "replaceFailedNode" with the node id */
    @JvmStatic
    fun getCommandForReplaceFailedNode(nodeId: Int): Command = command("replaceFailedNode", integer(nodeId))

    /** "refreshBindingTable" */
    @JvmStatic
    fun getCommandForRefreshBindingTable(): Command = command("refreshBindingTable")

    /** "refreshRoutingTable" */
    @JvmStatic
    fun getCommandForRefreshRoutingTable(): Command = command("refreshRoutingTable")

    /** "sendOpaqueCommand" with the command id, the octet string and the endpoint */
    @JvmStatic
    fun getCommandForSendOpaqueCommand(commandId: Int, octetString: String, endpoint: Int): Command =
        command("sendOpaqueCommand", integer(commandId), string(octetString), integer(endpoint))

    // --
    // endregion -- Pod, stacks and transceivers
    // --

    // --
    // region -- Z-Wave configuration
    // --

    /** "setTouchVibrationActivation": "core:TouchVibrationActivationState" "enabled" or "disabled" */
    @JvmStatic
    fun getCommandForSetTouchVibrationActivation(enabled: Boolean): Command =
        command("setTouchVibrationActivation", enabling(enabled))

    /** "setButtonSlideFunctionActivation": "core:ButtonSlideFunctionActivationState" */
    @JvmStatic
    fun getCommandForSetButtonSlideFunctionActivation(enabled: Boolean): Command =
        command("setButtonSlideFunctionActivation", enabling(enabled))

    /** "setTouchSoundActivation": "core:TouchSoundActivationState" */
    @JvmStatic
    fun getCommandForSetTouchSoundActivation(enabled: Boolean): Command =
        command("setTouchSoundActivation", enabling(enabled))

    /**
     * "setReportSentOnPressingButtonConfiguration":
     * "core:ReportSentOnPressingButtonConfigurationState"
     */
    @JvmStatic
    fun getCommandForSetReportSentOnPressingButtonConfiguration(enabled: Boolean): Command =
        command("setReportSentOnPressingButtonConfiguration", enabling(enabled))

    /** "setLowBatteryThreshold": "core:LowBatteryThresholdState" */
    @JvmStatic
    fun getCommandForSetLowBatteryThreshold(threshold: Int): Command = command("setLowBatteryThreshold", integer(threshold))

    /** "resetTouchVibrationActivation" */
    @JvmStatic
    fun getCommandForResetTouchVibrationActivation(): Command = command("resetTouchVibrationActivation")

    /** "resetButtonSlideFunctionActivation" */
    @JvmStatic
    fun getCommandForResetButtonSlideFunctionActivation(): Command = command("resetButtonSlideFunctionActivation")

    /** "resetTouchSoundActivation" */
    @JvmStatic
    fun getCommandForResetTouchSoundActivation(): Command = command("resetTouchSoundActivation")

    /** "resetReportSentOnPressingButtonConfiguration" */
    @JvmStatic
    fun getCommandForResetReportSentOnPressingButtonConfigurationn(): Command =
        command("resetReportSentOnPressingButtonConfiguration")

    /** "resetLowBatteryThreshold" */
    @JvmStatic
    fun getCommandForResetLowBatteryThreshold(): Command = command("resetLowBatteryThreshold")

    /** "refreshTouchVibrationActivation" */
    @JvmStatic
    fun getCommandForRefreshTouchVibrationActivation(): Command = command("refreshTouchVibrationActivation")

    /** "refreshButtonSlideFunctionActivation" */
    @JvmStatic
    fun getCommandForRefreshSlideFunctionActivation(): Command = command("refreshButtonSlideFunctionActivation")

    /** "refreshTouchSoundActivation" */
    @JvmStatic
    fun getCommandForRefreshTouchSoundActivation(): Command = command("refreshTouchSoundActivation")

    /** "refreshReportSentOnPressingButtonConfiguration" */
    @JvmStatic
    fun getCommandForRefreshReportSentOnPressingButtonConfiguration(): Command =
        command("refreshReportSentOnPressingButtonConfiguration")

    /** "refreshLowBatteryThreshold" */
    @JvmStatic
    fun getCommandForRefreshLowBatteryThreshold(): Command = command("refreshLowBatteryThreshold")

    /** "setInput1SwitchTypeConfiguration": "zwave:Input1SwitchTypeConfigurationState" */
    @JvmStatic
    fun getCommandForSetInput1SwitchTypeConfiguration(mode: EPOSDevicesStates.SwitchModeState): Command =
        command("setInput1SwitchTypeConfiguration", string(mode))

    /** "setQubinoRollerShutterOperatingMode": "zwave:QubinoRollerShutterOperatingModeState" */
    @JvmStatic
    fun getCommandForSetQubinoRollerShutterOperatingModeState(mode: EPOSDevicesStates.QubinoRollerShutterOperatingModeState): Command =
        command("setQubinoRollerShutterOperatingMode", string(mode))

    /** "refreshQubinoRollerShutterOperatingMode" */
    @JvmStatic
    fun getCommandForRefreshQubinoRollerShutterOperatingMode(): Command =
        command("refreshQubinoRollerShutterOperatingMode")

    // --
    // endregion -- Z-Wave configuration
    // --
}
