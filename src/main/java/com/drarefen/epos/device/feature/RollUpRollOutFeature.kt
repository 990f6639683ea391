/*
 * Drives a roll-up/roll-out Device with two parameterless commands. It reads whether the device is
 * rolled up, either from the current core:RolledUpState or from the value stateFrom derives for a
 * given Action. getRollUpStateFromCommandList predicts that state from a command list, so its
 * command names must stay in step with the ones the companion builds.
 */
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

interface RollUpRollOutFeature : OGPFeature {

    /**
     * Both apply methods pass closeAfterCommand = false explicitly, unlike the two-argument calls
     * in the other features.
     */
    fun applyRollUp(actionLabel: String?): String {
        return (this as Device).applyWithCommand(
            command = getCommandForRollUp(),
            label = actionLabel, closeAfterCommand = false
        )
    }

    fun applyRollOut(actionLabel: String?): String {
        return (this as Device).applyWithCommand(
            command = getCommandForRollOut(),
            label = actionLabel, closeAfterCommand = false
        )
    }

    fun isRolledUpState() =
        "core:RolledUpState".state(this as Device)
            .toBoolean()

    fun isRolledUpFromAction(action: Action) =
        "core:RolledUpState".stateFrom(this as Device, action)
            .toBoolean()

    /**
     * The lambda maps each command name to predicted states. rollUp gives RolledUpState "true",
     * rollOut gives "false", and any other command gives an empty array; parameters are ignored.
     */
    @DeviceStateFromCommand
    fun getRollUpStateFromCommandList(commandList: List<Command>): List<DeviceState> {
        return commandList.filterCommands { command, _ ->
            when (command) {
                "rollUp" -> arrayOf(
                    DeviceState(
                        name = "core:RolledUpState",
                        type = CommandParameter.Type.BOOLEAN,
                        value = true.toString()
                    )
                )

                "rollOut" -> arrayOf(
                    DeviceState(
                        name = "core:RolledUpState",
                        type = CommandParameter.Type.BOOLEAN,
                        value = false.toString()
                    )
                )

                else -> emptyArray()
            }
        }
    }

    companion object {
        const val FEATURE_NAME = "rollUpRollOut"

        fun getCommandForRollUp() =
            Command(
                name = "rollUp"
            )

        fun getCommandForRollOut() =
            Command(
                name = "rollOut"
            )
    }
}
