/*
 * Exposes fan speed control for a device. It reads the current speed and the supported speeds from
 * the device's state and attributes, builds and applies the set-speed command, and predicts the
 * state that a queued setFanSpeed command will produce. Every raw string passes through
 * FanSpeed.fromString, so values from the device and from actions map to one enum, with UNKNOWN
 * for anything unmatched. Each member casts this to Device, so the implementing class must be a
 * Device or the cast throws.
 */
package com.drarefen.epos.device.feature

import com.drarefen.epos.device.Device
import com.drarefen.epos.device.DeviceCommandUtils
import com.drarefen.epos.device.annotation.DeviceStateFromCommand
import com.drarefen.epos.extension.device.attributeValue
import com.drarefen.epos.extension.device.stateValue
import com.drarefen.epos.extension.device.stateValueFrom
import com.drarefen.epos.extension.device.toSafeJSONArray
import com.drarefen.epos.extension.list.filterCommands
import com.drarefen.epos.models.Action
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.CommandParameter
import com.drarefen.epos.models.DeviceState

interface FanControlFeature : OGPFeature {

    companion object {
        const val FEATURE_NAME = "fanControl"

        /**
         * The value sent is the enum's own string: MEDIUM sends "medium" and SEVEN sends "7".
         */
        fun getCommandForSetFanSpeed(fanSpeed: FanSpeed): Command =
            DeviceCommandUtils.getCommandForSetFanSpeed(fanSpeed.toString())
    }

    /**
     * Fan speed
     */
    val currentFanSpeedState: FanSpeed
        get() {
            return FanSpeed.fromString("core:FanSpeedState".stateValue(this as Device))
        }

    /**
     * Get fan speed from the given [Action]
     *
     * @param action The [Action] object
     *
     * @return The [FanSpeed]
     */
    fun getFanSpeedStateFromAction(action: Action, device: Device = this as Device): FanSpeed {
        // The state is read for the given device
        return FanSpeed.fromString("core:FanSpeedState".stateValueFrom(device, action))
    }

    /**
     * Supported fan speeds
     */
    val supportedFanSpeeds: List<FanSpeed>
        get() {
            // Each array entry is mapped in order and duplicates are kept. An entry that matches
            // no enum value becomes UNKNOWN rather than being dropped.
            val supportedFanSpeeds = "core:SupportedFanSpeeds".attributeValue(this as Device).toSafeJSONArray()
            return mutableListOf<FanSpeed>().apply {
                for (index in 0 until supportedFanSpeeds.length()) {
                    add(FanSpeed.fromString(supportedFanSpeeds.optString(index)))
                }
            }
        }

    fun applySetFanSpeed(fanSpeed: FanSpeed, actionLabel: String?) =
        (this as Device).applyWithCommand(getCommandForSetFanSpeed(fanSpeed), actionLabel, false)

    @DeviceStateFromCommand
    fun getFanControlFeatureStateFromCommandList(
        commandList: List<Command>?
    ): List<DeviceState> {
        // Only setFanSpeed yields a state, and its first parameter becomes the predicted
        // core:FanSpeedState. When no parameter exists it falls back to an empty string, and every
        // other command contributes nothing.
        return commandList.filterCommands { commandName, commandParameters ->
            when (commandName) {
                "setFanSpeed" -> arrayOf(
                    DeviceState(
                        "core:FanSpeedState",
                        CommandParameter.Type.STRING,
                        commandParameters?.getOrNull(0)?.value ?: ""
                    )
                )
                else -> emptyArray()
            }
        }
    }

    enum class FanSpeed(private val value: String) {
        ONE("1"),
        TWO("2"),
        THREE("3"),
        FOUR("4"),
        FIVE("5"),
        SIX("6"),
        SEVEN("7"),
        EIGHT("8"),
        NINE("9"),
        LOW("low"),
        MEDIUM("medium"),
        HIGH("high"),
        AUTO("auto"),
        UNKNOWN("");

        override fun toString(): String {
            return value
        }

        companion object {
            /**
             * The match ignores case, so "HIGH" gives HIGH and "9" gives NINE, while null or an
             * unlisted value such as "turbo" gives UNKNOWN.
             */
            fun fromString(value: String?): FanSpeed {
                return FanSpeed.values().firstOrNull { value?.equals(it.toString(), ignoreCase = true) == true } ?: UNKNOWN
            }
        }
    }
}
