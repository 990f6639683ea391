package com.drarefen.epos.device.feature

import com.drarefen.epos.device.Device
import com.drarefen.epos.device.annotation.DeviceStateFromCommand
import com.drarefen.epos.extension.device.state
import com.drarefen.epos.extension.device.stateFrom
import com.drarefen.epos.extension.device.toBoolean
import com.drarefen.epos.extension.list.filterCommands
import com.drarefen.epos.models.Action
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.CommandParameter
import com.drarefen.epos.models.DeviceState

interface PauseResumeFeature : OGPFeature {

    companion object {
        const val FEATURE_NAME: String = "pauseResume"

        fun getCommandPause(): Command {
            return Command("pause")
        }

        fun getCommandResume(): Command {
            return Command("resume")
        }
    }

    /**
     * Get the device states resulting from the given [commandList]
     *
     * @return The [PausedState] values set by the pause and resume commands
     */
    @DeviceStateFromCommand
    fun getPauseResumeFeatureStateFromCommandList(commandList: List<Command>?): List<DeviceState> {
        // Derives PausedState from a command list. pause gives "true", resume gives "false", and
        // any other command adds nothing. Several pause and resume commands each add their own
        // state, in list order.
        return commandList.filterCommands { commandName, _ ->
            when (commandName) {
                "pause" -> arrayOf(DeviceState("core:PausedState", CommandParameter.Type.BOOLEAN, true.toString()))
                "resume" -> arrayOf(DeviceState("core:PausedState", CommandParameter.Type.BOOLEAN, false.toString()))
                else -> emptyArray()
            }
        }
    }

    /**
     * Get the current value of [PausedState]
     *
     * @return The current value of [PausedState]
     */
    fun isPaused(): Boolean {
        // Reads the device's current state, whereas isPausedFromAction reads the state for this
        // device as carried by a given action.
        return "core:PausedState".state(this as Device).isPausedFromState()
    }

    /**
     * Get the value of [PausedState] from the given [action]
     *
     * @return The current value of [PausedState] from the given [action]
     */
    fun isPausedFromAction(action: Action): Boolean {
        return "core:PausedState".stateFrom(this as Device, action).isPausedFromState()
    }

    /**
     * Get the current value of [PausedState] from the given [state]
     *
     * @return The current value of [PausedState] from the given [state]
     */
    fun DeviceState?.isPausedFromState(): Boolean {
        // The receiver may be null, so a missing state is passed to toBoolean unchanged.
        return this.toBoolean()
    }

    /**
     * Apply the pause command with [actionLabel] to pause the device.
     */
    fun applyPause(actionLabel: String?): String {
        val pauseCommand = getCommandPause()
        // Returns the action id from applyWithCommand, which can be used to look up the resulting
        // action.
        return (this as Device).applyWithCommand(pauseCommand, actionLabel)
    }

    /**
     * Apply the resume command with [actionLabel] to resume the device.
     */
    fun applyResume(actionLabel: String?): String {
        val resumeCommand = getCommandResume()
        return (this as Device).applyWithCommand(resumeCommand, actionLabel)
    }
}
