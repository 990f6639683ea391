/*
 * Lets a Device open and close, and maps open/closed states taken from actions, command lists or
 * the device itself to OpenCloseStates. Commands come from DeviceCommandUtils and are sent through
 * applyWithCommand. States are read under the name core:OpenClosedState, and their values are
 * turned into enum values by OpenCloseStates.fromString.
 */
package com.drarefen.epos.device.implementation

import com.drarefen.epos.device.Device
import com.drarefen.epos.device.DeviceCommandUtils
import com.drarefen.epos.device.EPOSDevicesStates
import com.drarefen.epos.device.annotation.DeviceStateFromCommand
import com.drarefen.epos.extension.device.stateValue
import com.drarefen.epos.models.Action
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.CommandParameter
import com.drarefen.epos.models.DeviceState

interface IOpenCloseImpl {
    /**
     * applyOpen and applyClose pass false as the third argument to applyWithCommand.
     * applyOpenClose leaves that argument at its default.
     */
    fun applyOpen(label: String?): String {
        return (this as Device).applyWithCommand(
            getCommandForOpenClose(EPOSDevicesStates.OpenCloseStates.OPEN),
            label,
            false
        )
    }

    fun applyClose(label: String?): String {
        return (this as Device).applyWithCommand(
            getCommandForOpenClose(EPOSDevicesStates.OpenCloseStates.CLOSE),
            label,
            false
        )
    }

    fun applyOpenClose(openClose: EPOSDevicesStates.OpenCloseStates, label: String?): String {
        return (this as Device).applyWithCommand(getCommandForOpenClose(openClose), label)
    }

    /**
     * Any state other than OPEN or CLOSE, such as UNKNOWN, gives a null command, and
     * applyOpenClose passes that null on to applyWithCommand.
     */
    fun getCommandForOpenClose(openClose: EPOSDevicesStates.OpenCloseStates): Command? = when (openClose) {
        EPOSDevicesStates.OpenCloseStates.OPEN -> DeviceCommandUtils.getOpenCommand()
        EPOSDevicesStates.OpenCloseStates.CLOSE -> DeviceCommandUtils.getCloseCommand()
        else -> null
    }

    /**
     * Unlike the lock reader, this does not check the state's name. The value goes straight to
     * fromString, even when the state itself is null.
     */
    fun getOpenCloseStateFromState(deviceState: DeviceState?): EPOSDevicesStates.OpenCloseStates {
        return EPOSDevicesStates.OpenCloseStates.fromString(deviceState?.value)
    }

    fun getOpenCloseStateFromAction(action: Action): EPOSDevicesStates.OpenCloseStates {
        val deviceStates = (this as Device).getStateFromAction(action)
        // Picks the first state named core:OpenClosedState from all the states the action yields.
        // If there is none, null is passed on.
        val openCloseState = deviceStates.firstOrNull { it.name == "core:OpenClosedState" }
        return getOpenCloseStateFromState(openCloseState)
    }

    @DeviceStateFromCommand
    fun getOpenCloseFeatureStateFromCommandList(commandList: List<Command>?): List<DeviceState> =
        commandList
            ?.firstOrNull {
                // Accepts both the verb forms (open, close) and the participle forms (opened,
                // closed) as commands that decide the state.
                it.commandName == "open" ||
                        it.commandName == "close" ||
                        it.commandName == "opened" ||
                        it.commandName == "closed"
            }
            ?.let {
                DeviceState("core:OpenClosedState", CommandParameter.Type.STRING).apply {
                    // Normalises the command to the state values: opened or open becomes "open",
                    // and closed or close becomes "closed".
                    value = when (it.commandName) {
                        "opened",
                        "open" -> "open"
                        "closed",
                        "close" -> "closed"
                        else -> ""
                    }
                }
            }
            ?.let { listOf(it) }
            .orEmpty()

    /**
     * Reads the stored value of core:OpenClosedState directly and converts it with fromString.
     */
    fun getCurrentOpenCloseState(): EPOSDevicesStates.OpenCloseStates {
        return EPOSDevicesStates.OpenCloseStates.fromString("core:OpenClosedState".stateValue(this as Device))
    }

    companion object {
        const val FEATURE_NAME = "openClose"
    }
}
