package com.drarefen.epos.device.feature

import com.drarefen.epos.device.Device
import com.drarefen.epos.device.DeviceCommandUtils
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

/**
 * Every default method casts this to Device, so implementers must be Device subclasses or these
 * calls throw ClassCastException.
 */
interface ColorTemperatureFeature: OGPFeature {

    @DeviceStateFromCommand
    fun getColorTemperatureFeatureStateFromCommandList(commandList: List<Command>?): List<DeviceState> {
        // Only "setColorTemperature" yields a predicted ColorTemperatureState, always typed
        // INTEGER; other commands add nothing. A missing first parameter gives an empty string
        // value instead of dropping the state.
        return commandList.filterCommands { commandName, parameters ->
            when (commandName) {
                "setColorTemperature" -> arrayOf(
                    DeviceState(
                        "core:ColorTemperatureState",
                        CommandParameter.Type.INTEGER,
                        parameters?.getOrNull(0)?.value ?: ""
                    )
                )
                else -> emptyArray()
            }
        }
    }

    /**
     * Applies a command on this [Device] to set its color temperature.
     */
    fun applySetColorTemperature(colorTemperature: Int, actionLabel: String?): String {
        val command = getCommandForColorTemperature(colorTemperature)
        return (this as Device).applyWithCommand(command, actionLabel)
    }

    /**
     * Returns the color temperature contained by the specified [action].
     */
    fun getColorTemperatureFromAction(action: Action): Int {
        // Goes through getColorTemperatureFromState, so overriding that method also changes how
        // values in actions are parsed.
        return getColorTemperatureFromState("core:ColorTemperatureState".stateFrom(this as Device, action))
    }

    /**
     * Returns the color temperature from the particular [state].
     */
    fun getColorTemperatureFromState(state: DeviceState?): Int {
        return state.toInt()
    }

    /**
     * Returns the current color temperature.
     */
    fun getCurrentColorTemperature(): Int {
        // Uses the same parsing path as actions, so current and scheduled temperatures stay
        // comparable.
        return getColorTemperatureFromState("core:ColorTemperatureState".state(this as Device))
    }

    /**
     * Returns the lower bound color temperature this [Device] can support.
     */
    fun getColorTemperatureLowerBound(): Int {
        // The bounds come from device attributes, not states, and are read again on each call.
        return "core:ColorTemperatureLowerBound".attribute(this as Device).toInt()
    }

    /**
     * Returns the upper bound color temperature this [Device] can support.
     */
    fun getColorTemperatureUpperBound(): Int {
        return "core:ColorTemperatureUpperBound".attribute(this as Device).toInt()
    }

    companion object {

        /**
         * Returns the name of this feature. Looks like : "colorTemperature"
         */
        const val FEATURE_NAME = "colorTemperature"

        /**
         * Returns a command that sets the desired [colorTemperature].
         */
        fun getCommandForColorTemperature(colorTemperature: Int): Command =
            DeviceCommandUtils.getCommandForLightTemperature(colorTemperature)

    }

}
