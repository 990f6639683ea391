package com.drarefen.epos.device.feature

import com.drarefen.epos.device.Device
import com.drarefen.epos.device.DeviceCommandUtils
import com.drarefen.epos.device.EPOSDevicesStates
import com.drarefen.epos.device.annotation.DeviceStateFromCommand
import com.drarefen.epos.extension.device.state
import com.drarefen.epos.extension.device.stateFrom
import com.drarefen.epos.extension.list.filterCommands
import com.drarefen.epos.models.Action
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.CommandParameter
import com.drarefen.epos.models.DeviceState

/**
 * Every default method casts this to Device, so an implementor that is not a Device throws
 * ClassCastException on first use. When commands are mapped to states, "setOnOff" takes its first
 * parameter's value as the "core:OnOffState" value, or an empty string when it has no parameters.
 * "on" and "off" map to their own names, and any other command yields no state.
 */
interface OnOffFeature : OGPFeature {

    /**
     * Apply on state
     * @param actionLabel
     * @return action
     */
    fun applyOn(actionLabel: String?): String =
        (this as Device).applyWithCommand(getCommandForOnOff(EPOSDevicesStates.OnOffState.ON), actionLabel, false)

    /**
     * Apply off state
     * @param actionLabel
     * @return action
     */
    fun applyOff(actionLabel: String?): String =
        (this as Device).applyWithCommand(getCommandForOnOff(EPOSDevicesStates.OnOffState.OFF), actionLabel, false)

    /**
     * Apply on or off state
     * @param onOff
     * @param actionLabel
     * @return action
     */
    fun applyOnOff(onOff: EPOSDevicesStates.OnOffState, actionLabel: String?): String = (this as Device).applyWithCommand(
        getCommandForOnOff(onOff),
        actionLabel
    )

    /**
     * Get the current device OnOffState from the [Device] state.
     * @return [EPOSDevicesStates.OnOffState]
     */
    fun getCurrentOnOffState(): EPOSDevicesStates.OnOffState =
        "core:OnOffState".state(this as Device).getOnOffStateFromState()

    /**
     * Get the [EPOSDevicesStates.OnOffState] value of the device at the time of the action.
     * @param action
     * @return [EPOSDevicesStates.OnOffState]
     */
    fun getOnOffStateFromAction(action: Action): EPOSDevicesStates.OnOffState =
        "core:OnOffState".stateFrom(this as Device, action).getOnOffStateFromState()

    /**
     * The receiver is nullable, so a device lacking "core:OnOffState" still reaches fromString,
     * with a null value.
     */
    fun DeviceState?.getOnOffStateFromState(): EPOSDevicesStates.OnOffState =
        EPOSDevicesStates.OnOffState.fromString(this?.value)

    /**
     * Get the [DeviceState]s resulting from the execution of the given commands.
     * @param commandList
     * @return device states resulting from [commandList]
     */
    @DeviceStateFromCommand
    fun getOnOffFeatureStateFromCommandList(commandList: List<Command>?): List<DeviceState> =
        commandList.filterCommands { commandName, parameters ->
            when (commandName) {
                // looking for corresponding state
                "setOnOff" -> arrayOf(
                    DeviceState(
                        "core:OnOffState",
                        CommandParameter.Type.STRING,
                        parameters?.getOrNull(0)?.value ?: ""
                    )
                )
                "on" -> arrayOf(
                    DeviceState(
                        "core:OnOffState",
                        CommandParameter.Type.STRING,
                        "on"
                    )
                )
                "off" -> arrayOf(
                    DeviceState(
                        "core:OnOffState",
                        CommandParameter.Type.STRING,
                        "off"
                    )
                )
                else -> arrayOf()
            }
        }

    companion object {
        const val FEATURE_NAME = "onOff"
        /**
         * This sits in the companion so the command can be built without a device instance.
         * applyOn and applyOff pass it with false as the third argument, while applyOnOff keeps
         * the default.
         */
        fun getCommandForOnOff(onOff: EPOSDevicesStates.OnOffState) = DeviceCommandUtils.getCommandForOnOffState(onOff)
    }
}
