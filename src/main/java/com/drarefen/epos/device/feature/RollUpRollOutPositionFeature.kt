/*
 * Sets and reads how far a Device is rolled out. setRollingOut carries the position as an INTEGER
 * parameter. The value is read from core:RollingOutState, either live or as stateFrom derives it
 * from an Action. The command-list method maps setRollingOut back onto that state.
 */
package com.drarefen.epos.device.feature

import com.drarefen.epos.device.Device
import com.drarefen.epos.device.annotation.DeviceStateFromCommand
import com.drarefen.epos.extension.device.state
import com.drarefen.epos.extension.device.stateFrom
import com.drarefen.epos.extension.device.toInt
import com.drarefen.epos.extension.list.filterCommands
import com.drarefen.epos.models.Action
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.CommandParameter
import com.drarefen.epos.models.DeviceState

interface RollUpRollOutPositionFeature : OGPFeature {

    fun applySetRollingOut(rollingOut: Int, actionLabel: String?): String {
        return (this as Device).applyWithCommand(
            command = getCommandForSetRollingOut(rollingOut),
            label = actionLabel, closeAfterCommand = false
        )
    }

    fun getCurrentRollingOutState() = "core:RollingOutState".state(this as Device)
        .toInt()

    fun getRollingOutPositionFromAction(action: Action) =
        "core:RollingOutState".stateFrom(this as Device, action)
            .toInt()

    @DeviceStateFromCommand
    fun getRollingOutStateFromCommandList(commandList: List<Command>): List<DeviceState> {
        return commandList.filterCommands { command, parameters ->
            when (command) {
                "setRollingOut" -> {
                    // Only the first parameter is read. With no parameters, position is null and
                    // the state value becomes the text "null", since Kotlin's toString on null
                    // gives that.
                    val position = parameters?.getOrNull(0)

                    return@filterCommands arrayOf(
                        DeviceState(
                            name = "core:RollingOutState",
                            type = CommandParameter.Type.INTEGER,
                            value = position?.value.toString()
                        )
                    )
                }

                else -> {
                    arrayOf()
                }
            }
        }
    }

    companion object {
        const val FEATURE_NAME = "rollUpRollOutPosition"

        /**
         * The position is sent as its decimal text: 40 becomes the parameter value "40", which the
         * command-list mapping above turns back into RollingOutState "40".
         */
        fun getCommandForSetRollingOut(position: Int) =
            Command(
                name = "setRollingOut",
                CommandParameter(position.toString(), CommandParameter.Type.INTEGER)
            )
    }
}
