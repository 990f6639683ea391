/*
 * Exposes target-humidity control for a device. The target and its current and recommended bounds
 * come from device states, the other bounds come from attributes, and all of them are converted to
 * Int. The set command carries the percentage as an INTEGER parameter, and the command-list hook
 * predicts the target state that a queued setTargetHumidity will produce. Every member casts this
 * to Device.
 */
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

interface HumidityControlFeature : OGPFeature {

    companion object {
        const val FEATURE_NAME = "humidityControl"

        /**
         * The percentage is sent as its decimal string typed INTEGER, so 45 becomes the parameter
         * "45".
         */
        fun getCommandForSetTargetHumidity(targetHumidity: Int) =
            Command(
                "setTargetHumidity",
                CommandParameter(targetHumidity.toString(), CommandParameter.Type.INTEGER)
            )
    }

    /**
     * Target humidity
     *
     * In %
     */
    val targetHumidity: Int
        get() {
            return "core:TargetHumidityState".state(this as Device).toInt()
        }

    fun getTargetHumidityFromAction(action: Action): Int {
        // Unlike targetHumidity, this reads the state as carried by the given action rather than
        // the device's own current state.
        return "core:TargetHumidityState".stateFrom(this as Device, action).toInt()
    }

    /**
     * Target humidity current lower bound
     *
     * In %
     */
    val targetHumidityCurrentLowerBound: Int
        get() {
            return "core:TargetHumidityCurrentLowerBoundState".state(this as Device).toInt()
        }

    /**
     * Target humidity current upper bound
     *
     * In %
     */
    val targetHumidityCurrentUpperBound: Int
        get() {
            return "core:TargetHumidityCurrentUpperBoundState".state(this as Device).toInt()
        }

    /**
     * Recommended target humidity
     *
     * In %
     */
    val recommendedTargetHumidity: Int
        get() {
            return "core:RecommendedTargetHumidityState".state(this as Device).toInt()
        }

    /**
     * Humidity Target Bounds
     */
    val targetHumidityLowerBound: Int
        get() = "core:TargetHumidityLowerBound".attribute(this as Device).toInt()

    /**
     * Like the lower bound, this is read from an attribute, whereas the current bounds above are
     * read from states.
     */
    val targetHumidityUpperBound: Int
        get() = "core:TargetHumidityUpperBound".attribute(this as Device).toInt()

    fun applySetTargetHumidity(targetHumidity: Int, actionLabel: String?) =
        (this as Device).applyWithCommand(getCommandForSetTargetHumidity(targetHumidity), actionLabel)

    @DeviceStateFromCommand
    fun getTargetHumidityStateFromCommandList(
        commandList: List<Command>?
    ): List<DeviceState> {
        // Only setTargetHumidity yields a state, and its first parameter becomes the predicted
        // core:TargetHumidityState, typed INTEGER. When the parameter is absent an empty string is
        // used, and other commands add nothing.
        return commandList.filterCommands { commandName, commandParameters ->
            when (commandName) {
                "setTargetHumidity" -> arrayOf(
                    DeviceState(
                        "core:TargetHumidityState",
                        CommandParameter.Type.INTEGER,
                        commandParameters?.getOrNull(0)?.value ?: ""
                    )
                )
                else -> emptyArray()
            }
        }
    }
}
