/*
 * Stops a device and maps stop commands in a command list to the core:StartedStoppedState value
 * they set. applyStop casts the receiver to Device, so objects that implement this must also be
 * devices.
 */
package com.drarefen.epos.device.feature

import com.drarefen.epos.device.Device
import com.drarefen.epos.device.annotation.DeviceStateFromCommand
import com.drarefen.epos.extension.list.filterCommands
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.CommandParameter
import com.drarefen.epos.models.DeviceState

interface StopFeature : OGPFeature {

    /**
     * @param label stop action label
     * @return The action id
     */
    fun applyStop(label: String?): String {
        return (this as Device).applyWithCommand(commandForStop, label)
    }

    @DeviceStateFromCommand
    fun getStopFeatureStateFromCommandList(commandList: List<Command>?): List<DeviceState> {
        // A "stop" command yields one state with the upper-case value "STOPPED"; StartFeature
        // writes "started" in lower case. Other commands add nothing.
        return commandList.filterCommands { commandName: String, _: List<CommandParameter>? ->
            when (commandName) {
                "stop" -> {
                    arrayOf(
                        DeviceState(
                            "core:StartedStoppedState",
                            CommandParameter.Type.STRING,
                            "STOPPED"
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
        const val FEATURE_NAME = "stop"
        /**
         * This getter builds a new Command on each access.
         */
        val commandForStop: Command
            get() = Command("stop")
    }
}
