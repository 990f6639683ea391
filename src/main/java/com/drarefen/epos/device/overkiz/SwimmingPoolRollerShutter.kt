/*
 * Models a pool roller shutter. getStateFromCommandList rebuilds at most one state from the first
 * command. The open/closed and closure properties map stored states to enums and fall back to
 * UNKNOWN when the state is missing. The action methods and the command getters share the same
 * DeviceCommandUtils builders: the methods apply a command at once, while the getters only return
 * it.
 */
package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.Device
import com.drarefen.epos.device.DeviceCommandUtils
import com.drarefen.epos.device.EPOSDevicesStates
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.DeviceState
import org.json.JSONObject

open class SwimmingPoolRollerShutter(jsonObject: JSONObject) : Device(jsonObject) {
    /**
     * Only the first command is looked at. For [open("50"), closed("0")] the result is one state
     * named "open" with value "50", and the second command is dropped.
     */
    override fun getStateFromCommandList(commandList: List<Command>?): List<DeviceState> {
        val states = mutableListOf<DeviceState>()

        if (commandList.isNullOrEmpty()) {
            return states
        }

        var deviceState: DeviceState? = null

        commandList.first().let { command ->
            val parameters = command.parameters
            // A first command with no parameters leaves deviceState null, so the list comes back
            // empty.
            if (parameters.isNullOrEmpty()) {
                return@let
            }

            when (command.commandName) {
                "closed" ->
                    deviceState = DeviceState().apply {
                        // The command name "closed" gives a state named "close", not "closed".
                        name = "close"
                        value = parameters.first().value
                    }
                "open" ->
                    deviceState = DeviceState().apply {
                        name = "open"
                        value = parameters.first().value
                    }
                else -> {
                    // nothing to do here
                }
            }
        }

        // Any other command name also leaves deviceState null, so nothing is added.
        deviceState?.let {
            states.add(it)
        }

        return states
    }

    /**
     * A missing core:OpenClosedState gives UNKNOWN. A present state has its value passed to
     * fromString.
     */
    val openCloseState: EPOSDevicesStates.OpenCloseStates
        get() {
            val deviceState = findStateWithName("core:OpenClosedState")

            return if (deviceState != null) {
                EPOSDevicesStates.OpenCloseStates.fromString(deviceState.value)
            } else {
                EPOSDevicesStates.OpenCloseStates.UNKNOWN
            }
        }

    /**
     * Follows the same missing-state rule as openCloseState, but for the partial-closure enum.
     */
    val rollerShutterClosureState: EPOSDevicesStates.OpenClosedPartialState
        get() {
            val deviceState = findStateWithName("core:RollerShutterClosureState")

            return if (deviceState != null) {
                EPOSDevicesStates.OpenClosedPartialState.fromString(deviceState.value)
            } else {
                EPOSDevicesStates.OpenClosedPartialState.UNKNOWN
            }
        }

    fun open(label: String): String {
        val openCommand = DeviceCommandUtils.getOpenCommand()
        return applyWithCommand(openCommand, label, false)
    }

    fun close(label: String): String {
        val closeCommand = DeviceCommandUtils.getCloseCommand()
        return applyWithCommand(closeCommand, label, false)
    }

    fun stop(label: String): String {
        val stopCommand = DeviceCommandUtils.getCommandForStop()
        return applyWithCommand(stopCommand, label, false)
    }

    fun refreshClosure(label: String): String {
        val command = DeviceCommandUtils.getCommandForRefreshClosure()
        return applyWithCommand(command, label, false)
    }

    /**
     * UNKNOWN passes a null command to applyWithCommand. OPEN and CLOSE use the same builders as
     * open() and close().
     */
    fun setOpenCloseState(state: EPOSDevicesStates.OpenCloseStates, label: String): String {
        val command: Command? = when (state) {
            EPOSDevicesStates.OpenCloseStates.UNKNOWN -> null
            EPOSDevicesStates.OpenCloseStates.OPEN -> DeviceCommandUtils.getOpenCommand()
            EPOSDevicesStates.OpenCloseStates.CLOSE -> DeviceCommandUtils.getCloseCommand()
        }

        return applyWithCommand(command, label, false)
    }

    /**
     * These getters call the builder again on every access instead of storing a command.
     */
    val openCommand: Command
        get() = DeviceCommandUtils.getOpenCommand()

    val closeCommand: Command
        get() = DeviceCommandUtils.getCloseCommand()

    val stopCommand: Command
        get() = DeviceCommandUtils.getCommandForStop()

    val refreshClosureCommand: Command
        get() = DeviceCommandUtils.getCommandForRefreshClosure()

    /**
     * Uses the same mapping as setOpenCloseState but does not apply the command. UNKNOWN gives
     * null, so callers must handle null.
     */
    fun getOpenCloseStateCommand(state: EPOSDevicesStates.OpenCloseStates): Command? {
        return when (state) {
            EPOSDevicesStates.OpenCloseStates.UNKNOWN -> null
            EPOSDevicesStates.OpenCloseStates.OPEN -> DeviceCommandUtils.getOpenCommand()
            EPOSDevicesStates.OpenCloseStates.CLOSE -> DeviceCommandUtils.getCloseCommand()
        }
    }
}
