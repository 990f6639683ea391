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
 * Implementors must be a Device, since every default method casts this. Both "open" and "opened"
 * map to the state value "open", and both "close" and "closed" map to "closed", so the value is
 * never "close". Command parameters are ignored, and other commands yield no state.
 */
interface OpenCloseFeature : OGPFeature {

    /**
     * Apply open state
     * @param actionLabel
     * @return result of the applied command
     */
    fun applyOpen(actionLabel: String?): String =
        (this as Device).applyWithCommand(getCommandForOpenClose(EPOSDevicesStates.OpenCloseStates.OPEN), actionLabel, false)

    /**
     * Apply close state
     * @param actionLabel
     * @return result of the applied command
     */
    fun applyClose(actionLabel: String?): String =
        (this as Device).applyWithCommand(getCommandForOpenClose(EPOSDevicesStates.OpenCloseStates.CLOSE), actionLabel, false)

    /**
     * Apply open or close state
     * @param openClose
     * @param actionLabel
     * @return result of the applied command
     */
    fun applyOpenClose(openClose: EPOSDevicesStates.OpenCloseStates, actionLabel: String?): String = (this as Device).applyWithCommand(
        getCommandForOpenClose(openClose),
        actionLabel
    )

    /**
     * Returns the current device openClose state from the [Device] state.
     * @return
     */
    fun getCurrentOpenCloseState(): EPOSDevicesStates.OpenCloseStates =
        "core:OpenClosedState".state(this as Device).getOpenCloseStateFromState()

    /**
     * Returns the [EPOSDevicesStates.OpenCloseStates] value at the time of the action.
     * @param action
     * @return
     */
    fun getOpenCloseStateFromAction(action: Action): EPOSDevicesStates.OpenCloseStates =
        "core:OpenClosedState".stateFrom(this as Device, action).getOpenCloseStateFromState()

    /**
     * The receiver is nullable, so a device without "core:OpenClosedState" passes a null value to
     * fromString.
     */
    fun DeviceState?.getOpenCloseStateFromState(): EPOSDevicesStates.OpenCloseStates =
        EPOSDevicesStates.OpenCloseStates.fromString(this?.value)

    /**
     * Returns the [DeviceState]s resulting from the execution of the given commands.
     * @param commandList
     * @return device states resulting from [commandList]
     */
    @DeviceStateFromCommand
    fun getOpenCloseFeatureStateFromCommandList(commandList: List<Command>?): List<DeviceState> =
        commandList.filterCommands { commandName, _ ->
            when (commandName) {
                // looking for corresponding state
                "open", "opened" -> arrayOf(
                    DeviceState(
                        "core:OpenClosedState",
                        CommandParameter.Type.STRING,
                        "open"
                    )
                )
                "close", "closed" -> arrayOf(
                    DeviceState(
                        "core:OpenClosedState",
                        CommandParameter.Type.STRING,
                        "closed"
                    )
                )
                else -> arrayOf()
            }
        }

    companion object {
        const val FEATURE_NAME = "openClose"

        /**
         * Only OPEN and CLOSE have a command. Any other OpenCloseStates value returns null, which
         * applyOpenClose hands unchanged to applyWithCommand.
         */
        fun getCommandForOpenClose(openClose: EPOSDevicesStates.OpenCloseStates): Command? = when (openClose) {
            EPOSDevicesStates.OpenCloseStates.OPEN -> DeviceCommandUtils.getOpenCommand()
            EPOSDevicesStates.OpenCloseStates.CLOSE -> DeviceCommandUtils.getCloseCommand()
            else -> {
                // This returns null rather than throwing, so callers get a Command? and must deal
                // with the missing command themselves.
                null
            }
        }
    }
}
