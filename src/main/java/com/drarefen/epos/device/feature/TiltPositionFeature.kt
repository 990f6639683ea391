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

/**
 * This feature allows devices that have such a service to apply a command to change the tilt position of the device.
 * Common states:
 * - tiltState
 * Common commands:
 * - setTilt
 */
interface TiltPositionFeature : OGPFeature {

    /**
     * Indicates the current tilt position of the device.
     * Type: Int
     * Required: true
     */
    val currentTiltPosition: Int
        get() = getTiltPositionFromState("core:TiltState".state(this as Device))

    /**
     * Launches a command of type "setTilt"
     * @param tilt value of the requested tilt of the device
     * @param actionLabel label for the action that will be created by this command
     * @return the uri of the newly created action.
     */
    fun applySetTilt(tilt: Int, actionLabel: String?): String =
        (this as Device).applyWithCommand(getCommandForTiltPosition(tilt), actionLabel)

    /**
     * Return the state for the tilt position from this [action].
     *
     * @param action the action to reference
     * @return the state for tilt position in the [action]
     */
    fun getTiltPositionFromAction(action: Action): Int =
        getTiltPositionFromState("core:TiltState".stateFrom(this as Device, action))

    /**
     * Returns the tilt position from the [state]
     *
     * @param state the state to reference
     * @return the tilt position in the [state]
     */
    fun getTiltPositionFromState(state: DeviceState?): Int =
        state.toInt()

    /**
     * Gets the [TiltPositionFeature.applySetTilt] state from [commandList].
     *
     * @param commandList the list from which we will extract the states
     * @return A filled [List] of [DeviceState] containing the states for the tilt position feature
     */
    @DeviceStateFromCommand
    fun getTiltPositionFeatureStateFromCommandList(commandList: List<Command>?): List<DeviceState> =
        commandList.filterCommands { commandName: String, list: List<CommandParameter>? ->
            if (commandName == "setTilt")
                // Only the first parameter is read, and its value is passed through unparsed, e.g.
                // setTilt with "30" yields core:TiltState "30". A null or empty parameter list
                // still emits the state, with an empty string as its value rather than dropping
                // it.
                arrayOf(DeviceState("core:TiltState", CommandParameter.Type.INTEGER, list?.getOrNull(0)?.value ?: ""))
            else
                emptyArray()
        }

    /**
     * getCommandForTiltPosition writes the tilt as a decimal string typed INTEGER, e.g. 45 becomes
     * "45", which is the shape getTiltPositionFeatureStateFromCommandList reads back. No range
     * check is made here, so negative or large values are sent as given.
     */
    companion object {
        /**
         * The [FEATURE_NAME] of this feature.
         */
        const val FEATURE_NAME = "tiltPosition"

        /**
         * Gets the command for the tilt position [tilt]
         *
         * @param tilt the tilt with which we want to create the command.
         * @return a command apply SetTilt command.
         */
        fun getCommandForTiltPosition(tilt: Int): Command =
            Command(
                "setTilt",
                CommandParameter(tilt.toString(), CommandParameter.Type.INTEGER)
            )
    }
}
