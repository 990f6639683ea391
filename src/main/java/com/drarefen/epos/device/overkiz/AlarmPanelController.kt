/*
 * Models an alarm panel with three string states: a main arm type, a perimeter and an annex. Arm,
 * disarm and refresh commands come from DeviceCommandUtils, and each apply method hands one to the
 * inherited applyWithCommand. Current states are read with findStateWithName. The FromAction
 * variants instead read the states an action produces through getStateFromAction. Both paths map
 * raw strings to enums through the private converters, and getStateFromCommandList predicts which
 * states a list of commands sets.
 */
package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.Device
import com.drarefen.epos.device.DeviceCommandUtils
import com.drarefen.epos.device.EPOSDevicesStates
import com.drarefen.epos.extension.list.filterCommands
import com.drarefen.epos.models.Action
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.CommandParameter
import com.drarefen.epos.models.DeviceState
import org.json.JSONObject

open class AlarmPanelController(json: JSONObject) : Device(json) {

    /**
     * The panel counts as off only when both the main arm type and the perimeter are DISARMED; the
     * annex is never checked. With an action, both states come from it, otherwise from the current
     * device states. An action that lacks either state yields UNKNOWN, so the method returns
     * false.
     */
    fun isOff(action: Action? = null): Boolean {
        val mainArmTypeDisarmed = (
                if (action != null) {
                    this.getMainArmTypeFromAction(action)
                } else {
                    this.getCurrentMainArmTypeState()
                }
                ) == EPOSDevicesStates.AlarmPanelMainArmType.DISARMED
        val perimeterDisarmed = (
                if (action != null) {
                    this.getPerimeterStateFromAction(action)
                } else {
                    this.getCurrentPerimeterState()
                }
                ) == EPOSDevicesStates.ArmedState.DISARMED
        return mainArmTypeDisarmed && perimeterDisarmed
    }

    /**
     * A missing state gives UNKNOWN through getArmedStateFromState.
     */
    fun getCurrentAnnexState(): EPOSDevicesStates.ArmedState =
        this.getArmedStateFromState(this.findStateWithName("verisure:AnnexArmedState"))

    fun getCurrentMainArmTypeState(): EPOSDevicesStates.AlarmPanelMainArmType =
        this.getArmTypeFromState(this.findStateWithName("verisure:AlarmPanelMainArmTypeState"))

    fun getCurrentPerimeterState(): EPOSDevicesStates.ArmedState =
        this.getArmedStateFromState(this.findStateWithName("verisure:PerimeterArmedState"))

    /**
     * Takes the first action state whose name equals the key exactly, with case counting; if none
     * matches, the result is UNKNOWN.
     */
    fun getMainArmTypeFromAction(action: Action): EPOSDevicesStates.AlarmPanelMainArmType =
        this.getStateFromAction(action).firstOrNull{ "verisure:AlarmPanelMainArmTypeState" == it.name }?.let {
            this.getArmTypeFromState(it)
        } ?: EPOSDevicesStates.AlarmPanelMainArmType.UNKNOWN

    /**
     * Same lookup as getMainArmTypeFromAction, but for verisure:PerimeterArmedState.
     */
    fun getPerimeterStateFromAction(action: Action): EPOSDevicesStates.ArmedState =
        this.getStateFromAction(action).firstOrNull{ "verisure:PerimeterArmedState" == it.name }?.let {
            this.getArmedStateFromState(it)
        } ?: EPOSDevicesStates.ArmedState.UNKNOWN

    /**
     * The raw value is compared exactly, with case counting: "armed" gives ARMED, while "Armed" or
     * a null state or value gives UNKNOWN.
     */
    private fun getArmedStateFromState(state: com.drarefen.epos.models.DeviceState?): EPOSDevicesStates.ArmedState {
        return state?.value?.let {
            when (state.value) {
                "disarmed" -> EPOSDevicesStates.ArmedState.DISARMED
                "armed" -> EPOSDevicesStates.ArmedState.ARMED
                else -> EPOSDevicesStates.ArmedState.UNKNOWN
            }
        } ?: EPOSDevicesStates.ArmedState.UNKNOWN
    }

    /**
     * armedDay and armedNight map to values distinct from plain armed; any other string, including
     * null, is UNKNOWN.
     */
    private fun getArmTypeFromState(state: com.drarefen.epos.models.DeviceState?): EPOSDevicesStates.AlarmPanelMainArmType =
        state?.value?.let {
            when (it) {
                "armedDay" -> EPOSDevicesStates.AlarmPanelMainArmType.ARMED_DAY
                "armed" -> EPOSDevicesStates.AlarmPanelMainArmType.ARMED
                "disarmed" -> EPOSDevicesStates.AlarmPanelMainArmType.DISARMED
                "armedNight" -> EPOSDevicesStates.AlarmPanelMainArmType.ARMED_NIGHT
                else -> EPOSDevicesStates.AlarmPanelMainArmType.UNKNOWN
            }
        } ?: EPOSDevicesStates.AlarmPanelMainArmType.UNKNOWN

    /**
     * Each getter returns the matching DeviceCommandUtils command directly.
     */
    fun getCommandForArm(): Command = DeviceCommandUtils.getCommandForArm()
    fun getCommandForDisarm(): Command = DeviceCommandUtils.getCommandForDisarm()
    fun getCommandForRefreshState(): Command = DeviceCommandUtils.getCommandForRefreshState()

    fun getCommandForArmAnnex(): Command = DeviceCommandUtils.getCommandForArmAnnex()
    fun getCommandForArmPartialDay(): Command = DeviceCommandUtils.getCommandForArmPartialDay()
    fun getCommandForArmPartialNight(): Command = DeviceCommandUtils.getCommandForArmPartialNight()
    fun getCommandForArmPerimeter(): Command = DeviceCommandUtils.getCommandForArmPerimeter()
    fun getCommandForDisarmAnnex(): Command = DeviceCommandUtils.getCommandForDisarmAnnex()
    fun getCommandForOff(): Command = DeviceCommandUtils.getOffCommand()


    /**
     * Each apply method passes its label and false to applyWithCommand and returns that call's
     * result.
     */
    fun applyArm(label: String) = applyWithCommand(getCommandForArm(), label, false)
    fun applyDisarm(label: String) = applyWithCommand(getCommandForDisarm(), label, false)
    fun applyRefreshState(label: String) = applyWithCommand(getCommandForRefreshState(), label, false)

    fun applyArmAnnex(label: String) = applyWithCommand(getCommandForArmAnnex(), label, false)
    fun applyArmPartialDay(label: String) = applyWithCommand(getCommandForArmPartialDay(), label, false)
    fun applyArmPartialNight(label: String) = applyWithCommand(getCommandForArmPartialNight(), label, false)
    fun applyArmPerimeter(label: String) = applyWithCommand(getCommandForArmPerimeter(), label, false)
    fun applyDisarmAnnex(label: String) = applyWithCommand(getCommandForDisarmAnnex(), label, false)
    fun applyOff(label: String) = applyWithCommand(getCommandForOff(), label, false)

    /**
     * Predicts states from command names only and ignores parameters. A null or empty list returns
     * an empty list without calling filterCommands.
     */
    override fun getStateFromCommandList(commandList: List<Command>?): List<DeviceState> {
        if (commandList.isNullOrEmpty()) return emptyList()
        return commandList.filterCommands { commandName, _ ->
            val states: ArrayList<DeviceState> = ArrayList()
            // The verisure_-prefixed names and the plain names map to the same states;
            // unrecognised names leave the array empty.
            when (commandName) {
                "verisure_disarm",
                "disarm"       -> {
                    // Disarm sets all three states to DISARMED, storing each enum's toString as
                    // the value.
                    states.add(DeviceState("verisure:AlarmPanelMainArmTypeState",  CommandParameter.Type.STRING, EPOSDevicesStates.AlarmPanelMainArmType.DISARMED.toString()))
                    states.add(DeviceState("verisure:PerimeterArmedState",  CommandParameter.Type.STRING, EPOSDevicesStates.ArmedState.DISARMED.toString()))
                    states.add(DeviceState("verisure:AnnexArmedState", CommandParameter.Type.STRING, EPOSDevicesStates.ArmedState.DISARMED.toString()))
                }
                "verisure_arm",
                "arm"          -> states.add(DeviceState("verisure:AlarmPanelMainArmTypeState", CommandParameter.Type.STRING, EPOSDevicesStates.AlarmPanelMainArmType.ARMED.toString()))
                "verisure_arm_day",
                "armDay"       -> states.add(DeviceState("verisure:AlarmPanelMainArmTypeState", CommandParameter.Type.STRING, EPOSDevicesStates.AlarmPanelMainArmType.ARMED_DAY.toString()))
                "verisure_arm_night",
                "armNight"     -> states.add(DeviceState("verisure:AlarmPanelMainArmTypeState", CommandParameter.Type.STRING, EPOSDevicesStates.AlarmPanelMainArmType.ARMED_NIGHT.toString()))
                "verisure_perimeter_arm",
                "armPerimeter" -> {
                    // Arming the perimeter also marks the main arm type as ARMED.
                    states.add(DeviceState("verisure:PerimeterArmedState",  CommandParameter.Type.STRING, EPOSDevicesStates.ArmedState.ARMED.toString()))
                    states.add(DeviceState("verisure:AlarmPanelMainArmTypeState",  CommandParameter.Type.STRING, EPOSDevicesStates.AlarmPanelMainArmType.ARMED.toString()))
                }
                "verisure_annex_arm",
                "armAnnex"     -> {
                    // Arming the annex likewise sets the main arm type to ARMED along with the
                    // annex.
                    states.add(DeviceState("verisure:AnnexArmedState",  CommandParameter.Type.STRING, EPOSDevicesStates.ArmedState.ARMED.toString()))
                    states.add(DeviceState("verisure:AlarmPanelMainArmTypeState",  CommandParameter.Type.STRING, EPOSDevicesStates.AlarmPanelMainArmType.ARMED.toString()))
                }
            }
            // Returns the collected states as an array, the type the filterCommands lambda
            // returns.
            return@filterCommands states.toTypedArray()
        }
    }
}
