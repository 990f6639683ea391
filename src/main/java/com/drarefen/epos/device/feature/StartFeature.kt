/*
 * Starts a device and reports whether it has started. applyStart sends the start command through
 * the device. isActionStarted reads the core:StartedStoppedState state, and the command-list
 * builder maps start commands to a value for that same state. Most members cast the receiver to
 * Device, so they throw ClassCastException when the implementing object is not a Device.
 */
package com.drarefen.epos.device.feature

import com.drarefen.epos.device.Device
import com.drarefen.epos.device.annotation.DeviceStateFromCommand
import com.drarefen.epos.extension.device.stateFrom
import com.drarefen.epos.extension.device.stateValue
import com.drarefen.epos.extension.device.toBoolean
import com.drarefen.epos.extension.list.filterCommands
import com.drarefen.epos.models.Action
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.CommandParameter
import com.drarefen.epos.models.DeviceState
import java.util.Locale

interface StartFeature : OGPFeature {

    /**
     * @param actionLabel action label
     * @return action id
     */
    fun applyStart(actionLabel: String?): String {
        return (this as Device).applyWithCommand(commandStart, actionLabel)
    }

    /**
     * @return true if the device is started
     */
    val isActionStarted: Boolean
        get() = "core:StartedStoppedState".stateValue(this as Device).toLowerCase(Locale.getDefault()) ==
            "started".toLowerCase(Locale.getDefault())

    @DeviceStateFromCommand
    fun getStartFeatureStateFromCommandList(commandList: List<Command>?): List<DeviceState> {
        // Each "start" command maps to one state that sets core:StartedStoppedState to "started".
        // Any other command adds nothing.
        return commandList.filterCommands { commandName: String, _: List<CommandParameter>? ->
            when (commandName) {
                "start" -> {
                    arrayOf(
                        DeviceState("core:StartedStoppedState", CommandParameter.Type.STRING, "started")
                    )
                }
                else -> {
                    arrayOf()
                }
            }
        }
    }

    /**
     * Fetches the started state through stateFrom for this device and action, then reads it the
     * same way as isStartedFromState.
     */
    fun isStartedFromAction(action: Action): Boolean =
        isStartedFromState("core:StartedStoppedState".stateFrom(this as Device, action))

    fun isStartedFromState(state: DeviceState?): Boolean = state.toBoolean()

    companion object {
        const val FEATURE_NAME = "start"
        // This is a getter, so each read builds a new Command.
        val commandStart: Command
            get() = Command("start")
    }
}
