package com.drarefen.epos.device.feature

import com.drarefen.epos.device.Device
import com.drarefen.epos.device.annotation.DeviceStateFromCommand
import com.drarefen.epos.extension.device.attribute
import com.drarefen.epos.extension.device.state
import com.drarefen.epos.extension.device.toBoolean
import com.drarefen.epos.extension.device.toInt
import com.drarefen.epos.extension.device.toSafeInt
import com.drarefen.epos.extension.list.filterCommands
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.CommandParameter
import com.drarefen.epos.models.DeviceState

/**
 * This feature allows devices that have such a service to apply some commands to
 * give information about the time.
 * Common states:
 * - targetTimeState
 * - remainingTimeState
 * - runningTimerState
 * - targetTimeCurrentLowerBoundState
 * - targetTimeCurrentUpperBoundState
 * - recommendedTargetTimeState
 * Common attributes:
 * - targetTimeLowerBound
 * - targetTimeUpperBound
 * Common commands:
 * - setTargetTime
 */
interface TimeControlFeature : OGPFeature {

    /**
     * Indicates the current target time in seconds.
     * Type: Int
     * Required: true
     */
    val currentTargetTime: Int
        get() = "core:TargetTimeState".state(this as Device).toInt()

    /**
     * Indicates the remaining time in seconds.
     * Type: Int
     * Required: true
     */
    val remainingTime: Int
        get() = "core:RemainingTimeState".state(this as Device).toInt()

    /**
     * Indicates the status running or not (true/false).
     * Type: Boolean
     * Required: true
     */
    val isTimerRunning: Boolean
        get() = "core:RunningTimerState".state(this as Device).toBoolean()

    /**
     * Indicates the current lower bound of the target time in seconds.
     * Type: Int
     * Required: true
     */
    val targetTimeCurrentLowerBound: Int
        get() = "core:TargetTimeCurrentLowerBoundState".state(this as Device).toInt()

    /**
     * Indicates the current upper bound of the target time in seconds.
     * Type: Int
     * Required: true
     */
    val targetTimeCurrentUpperBound: Int
        get() = "core:TargetTimeCurrentUpperBoundState".state(this as Device).toInt()

    /**
     * Indicates the current recommended target time in seconds.
     * Type: Int
     * Required: false
     */
    val currentRecommendedTargetTime: Int
        get() = "core:RecommendedTargetTimeState".state(this as Device).toInt()

    /**
     * Indicates the lower bound of the target time in seconds. Bound is fixed.
     * Type: Int
     * Required: false
     */
    val targetTimeLowerBound: Int
        get() = "core:TargetTimeLowerBound".attribute(this as Device).toInt()

    /**
     * Indicates the upper bound of the target time in seconds. Bound is fixed.
     * Type: Int
     * Required: false
     */
    val targetTimeUpperBound: Int
        get() = "core:TargetTimeUpperBound".attribute(this as Device).toInt()

    /**
     * Launches a command of type "setTargetTime"
     * @param targetTimeInSeconds value of the requested target time in seconds of the device
     * @param actionLabel label for the action that will be created by this command
     * @return the uri of the newly created action.
     */
    fun applySetTargetTime(targetTimeInSeconds: Int, actionLabel: String?): String =
        (this as Device).applyWithCommand(getCommandForTargetTime(targetTimeInSeconds), actionLabel)

    /**
     * Gets the [TimeControlFeature.applySetTargetTime] states from [commandList].
     *
     * @param commandList the list from which we will extract the states
     * @return A filled [List] of [DeviceState] containing the states for the time control feature
     */
    @DeviceStateFromCommand
    fun getTimeControlFeatureStateFromCommandList(commandList: List<Command>?): List<DeviceState> =
        commandList.filterCommands { commandName: String, list: List<CommandParameter>? ->
            if (commandName == "setTargetTime") {
                // Only the first parameter carries the target time; a missing list or missing
                // parameter gives null here.
                val targetTime = list?.getOrNull(0)?.value
                // The value is re-serialised after toSafeInt(0), so all three states below share
                // one normalised string, e.g. "120" stays "120".
                val targetTimeInt = targetTime.toSafeInt(0).toString()
                // A new target time is predicted to restart the countdown: remaining time equals
                // the target, and the timer counts as running exactly when the target is non-zero.
                // E.g. setTargetTime 120 gives 120, 120, true; 0 gives 0, 0, false.
                arrayOf(
                    DeviceState("core:TargetTimeState", CommandParameter.Type.INTEGER, targetTimeInt),
                    DeviceState("core:RemainingTimeState", CommandParameter.Type.INTEGER, targetTimeInt),
                    DeviceState("core:RunningTimerState", CommandParameter.Type.BOOLEAN, (targetTimeInt.toSafeInt(0) != 0).toString()),
                )
            } else emptyArray()
        }

    /**
     * getCommandForTargetTime sends the seconds as an INTEGER-typed decimal string, e.g. 90
     * becomes "90". It does not check targetTimeLowerBound or targetTimeUpperBound, so any range
     * check belongs to the caller.
     */
    companion object {
        /**
         * The [FEATURE_NAME] of this feature.
         */
        const val FEATURE_NAME = "timeControl"

        /**
         * Gets the command for the target time [targetTimeInSeconds]
         *
         * @param targetTimeInSeconds the targetTime with which we want to create the command.
         * @return a command for SetTargetTime.
         */
        fun getCommandForTargetTime(targetTimeInSeconds: Int): Command =
            Command(
                "setTargetTime",
                CommandParameter(targetTimeInSeconds.toString(), CommandParameter.Type.INTEGER)
            )
    }
}
