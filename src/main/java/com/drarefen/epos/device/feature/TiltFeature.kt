package com.drarefen.epos.device.feature

import com.drarefen.epos.device.Device
import com.drarefen.epos.device.DeviceCommandUtils
import com.drarefen.epos.device.annotation.DeviceStateFromCommand
import com.drarefen.epos.extension.device.state
import com.drarefen.epos.extension.device.stateFrom
import com.drarefen.epos.extension.device.toBoolean
import com.drarefen.epos.extension.list.filterCommands
import com.drarefen.epos.models.Action
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.CommandParameter
import com.drarefen.epos.models.DeviceState

/**
 * This feature allows devices that have such a service to apply commands to tilt the device.
 * Common states:
 * - tiltedState
 * Common commands:
 * - tilt
 * - right
 */
interface TiltFeature : OGPFeature {

    /**
     * Indicates if the device is currently tilted.
     * Type: Boolean
     * Required: true
     */
    val isCurrentTilted: Boolean
        get() = isTiltedFromState("core:TiltedState".state(this as Device))

    /**
     * Launches a tilt command to “tilt” the device.
     * @param actionLabel label for the action that will be created by this command
     * @return the uri of the newly created action.
     */
    fun applyTilt(actionLabel: String?): String =
        (this as Device).applyWithCommand(getCommandForTilt(), actionLabel)

    /**
     * Launches a tilt command to “right” the device.
     * @param actionLabel label for the action that will be created by this command
     * @return the uri of the newly created action.
     */
    fun applyRight(actionLabel: String?): String =
        (this as Device).applyWithCommand(getCommandForRight(), actionLabel)

    /**
     * Return the state for the tilted from this [action].
     *
     * @param action the action to reference
     * @return the state for tilted in the [action]
     */
    fun isTiltedFromAction(action: Action): Boolean =
        isTiltedFromState("core:TiltedState".stateFrom(this as Device, action))

    /**
     * Returns the tilted from the [state]
     *
     * @param state the state to reference
     * @return the tilted in the [state]
     */
    fun isTiltedFromState(state: DeviceState?): Boolean =
        state.toBoolean()

    /**
     * Gets the states set by the tilt and right commands from [commandList].
     *
     * @param commandList the list from which we will extract the states
     * @return A filled [List] of [DeviceState] containing the states for the tilt feature
     */
    @DeviceStateFromCommand
    fun getTiltFeatureStateFromCommandList(commandList: List<Command>?): List<DeviceState> =
        commandList.filterCommands { commandName: String, list: List<CommandParameter>? ->
            when (commandName) {
                "tilt" -> arrayOf(DeviceState("core:TiltedState", CommandParameter.Type.BOOLEAN, true.toString()))
                "right" -> arrayOf(DeviceState("core:TiltedState", CommandParameter.Type.BOOLEAN, false.toString()))
                else -> emptyArray()
            }
        }

    /**
     * applyTilt and applyRight call these companion functions unqualified. The predicted states in
     * getTiltFeatureStateFromCommandList must match these commands: tilt sets core:TiltedState to
     * true, right sets it to false, and any other command name yields no state. isCurrentTilted
     * and isTiltedFromAction read that same core:TiltedState key, so renaming it in one place but
     * not the others makes prediction and reading disagree. FEATURE_NAME is a compile-time
     * constant usable without an instance.
     */
    companion object {
        /**
         * The [FEATURE_NAME] of this feature.
         */
        const val FEATURE_NAME = "tilt"

        /**
         * Gets the tilt command
         *
         * @return the tilt command
         */
        fun getCommandForTilt(): Command = DeviceCommandUtils.getTiltCommand()

        /**
         * Gets the right command
         *
         * @return the right command
         */
        fun getCommandForRight(): Command = DeviceCommandUtils.getRightCommand()
    }
}
