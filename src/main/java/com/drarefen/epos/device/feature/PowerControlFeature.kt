package com.drarefen.epos.device.feature

import com.drarefen.epos.device.Device
import com.drarefen.epos.device.annotation.DeviceStateFromCommand
import com.drarefen.epos.extension.device.attribute
import com.drarefen.epos.extension.device.state
import com.drarefen.epos.extension.device.stateFrom
import com.drarefen.epos.extension.device.toInt
import com.drarefen.epos.extension.list.filterCommands
import com.drarefen.epos.models.Action
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.CommandParameter
import com.drarefen.epos.models.DeviceState

interface PowerControlFeature : OGPFeature {

    companion object {
        const val FEATURE_NAME: String = "powerContol"

        /**
         * The power is sent as its decimal string typed INTEGER, so 1500 becomes "1500". It is not
         * clamped to any bound here.
         */
        fun getCommandForSetTargetPower(targetPower: Int): Command {
            return Command(
                name = "setTargetPower",
                parameter = CommandParameter(targetPower.toString(), CommandParameter.Type.INTEGER)
            )
        }
    }

    /**
     * Get the device states resulting from the given [commandList]
     *
     * @return The [TargetPowerState] values set by the setTargetPower commands
     */
    @DeviceStateFromCommand
    fun getPowerControlFeatureStateFromCommandList(commandList: List<Command>?): List<DeviceState> {
        return commandList.filterCommands { commandName, parameters ->
            when (commandName) {
                "setTargetPower" -> {
                    // Only the first parameter is used. A setTargetPower with no parameters still
                    // yields a TargetPowerState, with an empty value, rather than being skipped.
                    arrayOf(
                        DeviceState(
                            "core:TargetPowerState",
                            CommandParameter.Type.INTEGER,
                            parameters?.getOrNull(0)?.value ?: ""
                        )
                    )
                }

                else -> emptyArray()
            }
        }
    }

    /**
     * Get the current target power
     */
    fun getTargetPower(): Int {
        // Reads the device's current state; getTargetPowerFromAction reads the value an action
        // carries for this device instead.
        return "core:TargetPowerState".state(this as Device).getTargetPowerFromState()
    }

    /**
     * Get the value of [TargetPowerState] from the given [action]
     */
    fun getTargetPowerFromAction(action: Action): Int {
        return "core:TargetPowerState".stateFrom(this as Device, action).getTargetPowerFromState()
    }

    /**
     * Get the current value of [TargetPowerState] from the given [state]
     */
    fun DeviceState?.getTargetPowerFromState(): Int {
        // The receiver may be null, so a missing state is passed to toInt unchanged.
        return this.toInt()
    }

    /**
     * Get recommended target power
     *
     * @return Recommended target power
     */
    fun getRecommendedTargetPower(): Int {
        return "core:RecommendedTargetPowerState".state(this as Device).toInt()
    }

    /**
     * Get current lower bound of target power
     *
     * @return Current minimum of target power
     */
    fun getTargetPowerCurrentLowerBound(): Int {
        // The "current" bounds are read from states, while getTargetPowerLowerBound and
        // getTargetPowerUpperBound read fixed attributes. The two pairs come from different
        // sources and may differ.
        return "core:TargetPowerCurrentLowerBoundState".state(this as Device).toInt()
    }

    /**
     * Get current upper bound of target power
     *
     * @return Current maximum of target power
     */
    fun getTargetPowerCurrentUpperBound(): Int {
        return "core:TargetPowerCurrentUpperBoundState".state(this as Device).toInt()
    }

    /**
     * Get the lower bound of target power.
     *
     * @return Target power lower bound
     */
    fun getTargetPowerLowerBound(): Int {
        return "core:targetPowerLowerBound".attribute(this as Device).toInt()
    }

    /**
     * Get the upper bound of target power.
     *
     * @return Target power upper bound.
     */
    fun getTargetPowerUpperBound(): Int {
        return "core:targetPowerUpperBound".attribute(this as Device).toInt()
    }

    /**
     * Apply the setTargetPower command with [actionLabel] to set the [targetPower] of the device.
     *
     * @param targetPower to set
     * @return an action Id from which to retrieve the corresponding action
     */
    fun applySetTargetPower(targetPower: Int, actionLabel: String?): String {
        // Returns the action id from applyWithCommand.
        val setTargetPower: Command = getCommandForSetTargetPower(targetPower)
        return (this as Device).applyWithCommand(setTargetPower, actionLabel)
    }

}
