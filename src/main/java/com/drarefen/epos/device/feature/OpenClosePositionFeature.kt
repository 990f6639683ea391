package com.drarefen.epos.device.feature

import com.drarefen.epos.device.Device
import com.drarefen.epos.device.DeviceCommandUtils
import com.drarefen.epos.device.annotation.DeviceStateFromCommand
import com.drarefen.epos.extension.device.state
import com.drarefen.epos.extension.device.stateFrom
import com.drarefen.epos.extension.device.toInt
import com.drarefen.epos.extension.list.filterCommands
import com.drarefen.epos.models.Action
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.CommandParameter
import com.drarefen.epos.models.DeviceState

/**
 * Implementors must be a Device, since the default methods cast this. The closure value goes to
 * DeviceCommandUtils with no range check here. A "setClosure" command without parameters maps to
 * an INTEGER "core:ClosureState" whose value is an empty string, not a number. Other commands map
 * to nothing.
 */
interface OpenClosePositionFeature : OGPFeature {

    /**
     * Get current closure position as an integer.
     * @return integer representing the position
     */
    fun getCurrentClosurePosition(): Int = "core:ClosureState".state(this as Device).getClosurePositionFromState()

    /**
     * Get the device's closure position at the time of [Action].
     * @param action
     * @return integer representing the position
     */
    fun getClosurePositionFromAction(action: Action): Int =
        "core:ClosureState".stateFrom(this as Device, action).getClosurePositionFromState()

    /**
     * Converting a nullable state, including a missing "core:ClosureState", is left entirely to
     * toInt.
     */
    fun DeviceState?.getClosurePositionFromState(): Int = toInt()

    /**
     * Apply a closure position modification .
     * @param closure
     * @param actionLabel
     * @return result of the applied command
     */
    fun applySetClosure(closure: kotlin.Int, actionLabel: String?): String =
        (this as Device).applyWithCommand(getCommandForClosure(closure), actionLabel)

    /**
     * Returns the [DeviceState]s resulting from the execution of the given commands.
     * @param commandList
     * @return device states resulting from [commandList]
     */
    @DeviceStateFromCommand
    fun getOpenClosePositionFeatureStateFromCommandList(commandList: List<Command>?): List<DeviceState> =
        commandList.filterCommands { commandName, parameters ->
            when (commandName) {
                // looking for corresponding state
                "setClosure" -> arrayOf(
                    DeviceState(
                        "core:ClosureState",
                        CommandParameter.Type.INTEGER,
                        parameters?.getOrNull(0)?.value.orEmpty()
                    )
                )
                else -> arrayOf()
            }
        }

    companion object {
        const val FEATURE_NAME = "openClosePosition"

        /**
         * Get the command for a specific closure.
         * @param closure
         * @return [Command]
         */
        fun getCommandForClosure(closure: kotlin.Int): Command = DeviceCommandUtils.getCommandForClosure(closure)
    }
}
