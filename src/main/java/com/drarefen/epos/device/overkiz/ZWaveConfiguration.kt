package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.Device
import com.drarefen.epos.device.DeviceCommandUtils
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.DeviceState
import org.json.JSONObject

/**
 * Each setting comes in three forms. get* builds the Command without sending it. apply* passes
 * that same Command to applyWithCommand with the caller's label and force flag. The properties
 * below read the last state the device reported. Set takes a value, while Reset and Refresh take
 * none.
 */
class ZWaveConfiguration(json: JSONObject) : Device(json) {
    override fun getStateFromCommandList(commandList: List<Command>?): List<DeviceState> {
        // No state is predicted from outgoing commands. The properties below therefore change only
        // when the device reports new states, not right after an apply* call.
        return emptyList()
    }

    /**
     * Behavior of the device with respect to the vibration during a touch.
     */
    fun getSetTouchVibrationActivation(enabled: Boolean): Command {
        return DeviceCommandUtils.getCommandForSetTouchVibrationActivation(enabled)
    }

    /**
     * Behavior of the device with respect to the button slide activation
     */
    fun getSetButtonSlideFunctionActivation(enabled: Boolean): Command {
        return DeviceCommandUtils.getCommandForSetButtonSlideFunctionActivation(enabled)
    }

    /**
     * Behavior of the device with respect to the beep during a touch.
     */
    fun getSetTouchSoundActivation(enabled: Boolean): Command {
        return DeviceCommandUtils.getCommandForSetTouchSoundActivation(enabled)
    }

    /**
     * Whether the device sends a report when a button is pressed.
     */
    fun getSetReportSentOnPressingButtonConfiguration(enabled: Boolean): Command {
        return DeviceCommandUtils.getCommandForSetReportSentOnPressingButtonConfiguration(enabled)
    }

    /**
     * Low battery level threshold.
     */
    fun getSetLowBatteryThreshold(range: Int): Command {
        // range is passed on without any check here, so bounds are left to DeviceCommandUtils and
        // the device.
        return DeviceCommandUtils.getCommandForSetLowBatteryThreshold(range)
    }

    /**
     * Behavior of the device with respect to the vibration during a touch.
     */
    fun getResetTouchVibrationActivation(): Command {
        return DeviceCommandUtils.getCommandForResetTouchVibrationActivation()
    }

    /**
     * Behavior of the device with respect to the button slide activation
     */
    fun getResetButtonSlideFunctionActivation(): Command {
        return DeviceCommandUtils.getCommandForResetButtonSlideFunctionActivation()
    }

    /**
     * Behavior of the device with respect to the beep during a touch.
     */
    fun getResetTouchSoundActivation(): Command {
        return DeviceCommandUtils.getCommandForResetTouchSoundActivation()
    }

    /**
     * Whether the device sends a report when a button is pressed.
     */
    fun getResetReportSentOnPressingButtonConfiguration(): Command {
        return DeviceCommandUtils.getCommandForResetReportSentOnPressingButtonConfigurationn()
    }

    /**
     * Low battery level threshold.
     */
    fun getResetLowBatteryThreshold(): Command {
        return DeviceCommandUtils.getCommandForResetLowBatteryThreshold()
    }

    /**
     * Behavior of the device with respect to the vibration during a touch.
     */
    fun getRefreshTouchVibrationActivation(): Command {
        return DeviceCommandUtils.getCommandForRefreshTouchVibrationActivation()
    }

    /**
     * Behavior of the device with respect to the button slide activation
     */
    fun getRefreshButtonSlideFunctionActivation(): Command {
        return DeviceCommandUtils.getCommandForRefreshSlideFunctionActivation()
    }

    /**
     * Behavior of the device with respect to the beep during a touch.
     */
    fun getRefreshTouchSoundActivation(): Command {
        return DeviceCommandUtils.getCommandForRefreshTouchSoundActivation()
    }

    /**
     * Whether the device sends a report when a button is pressed.
     */
    fun getRefreshReportSentOnPressingButtonConfiguration(): Command {
        return DeviceCommandUtils.getCommandForRefreshReportSentOnPressingButtonConfiguration()
    }

    /**
     * Low battery level threshold.
     */
    fun getRefreshLowBatteryThreshold(): Command {
        return DeviceCommandUtils.getCommandForRefreshLowBatteryThreshold()
    }

    /**
     * force defaults to false on every apply* method in this class, so forcing must be requested
     * explicitly. The returned String? is whatever applyWithCommand returns, unchanged.
     */
    fun applySetTouchVibrationActivation(enabled: Boolean, label: String, force: Boolean = false): String? {
        return this.applyWithCommand(
            DeviceCommandUtils.getCommandForSetTouchVibrationActivation(enabled),
            label,
            force
        )
    }

    fun applySetButtonSlideFunctionActivation(enabled: Boolean, label: String, force: Boolean = false): String? {
        return this.applyWithCommand(
            DeviceCommandUtils.getCommandForSetButtonSlideFunctionActivation(enabled),
            label,
            force
        )
    }

    fun applySetTouchSoundActivation(enabled: Boolean, label: String, force: Boolean = false): String? {
        return this.applyWithCommand(
            DeviceCommandUtils.getCommandForSetTouchSoundActivation(enabled),
            label,
            force
        )
    }

    fun applySetReportSentOnPressingButtonConfiguration(enabled: Boolean, label: String, force: Boolean = false): String? {
        return this.applyWithCommand(
            DeviceCommandUtils.getCommandForSetReportSentOnPressingButtonConfiguration(enabled),
            label,
            force
        )
    }

    /**
     * range is passed on unchecked, as in getSetLowBatteryThreshold.
     */
    fun applySetLowBatteryThreshold(range: Int, label: String, force: Boolean = false): String? {
        return this.applyWithCommand(
            DeviceCommandUtils.getCommandForSetLowBatteryThreshold(range),
            label,
            force
        )
    }

    fun applytResetTouchVibrationActivation(label: String, force: Boolean = false): String? {
        return this.applyWithCommand(DeviceCommandUtils.getCommandForResetTouchVibrationActivation(), label, force)
    }

    fun applyResetButtonSlideFunctionActivation(label: String, force: Boolean = false): String? {
        return this.applyWithCommand(DeviceCommandUtils.getCommandForResetButtonSlideFunctionActivation(), label, force)
    }

    fun applyResetTouchSoundActivation(label: String, force: Boolean = false): String? {
        return this.applyWithCommand(DeviceCommandUtils.getCommandForResetTouchSoundActivation(), label, force)
    }

    fun applyResetReportSentOnPressingButtonConfiguration(label: String, force: Boolean = false): String? {
        return this.applyWithCommand(
            DeviceCommandUtils.getCommandForResetReportSentOnPressingButtonConfigurationn(),
            label,
            force
        )
    }

    fun applyResetLowBatteryThreshold(label: String, force: Boolean = false): String? {
        return this.applyWithCommand(DeviceCommandUtils.getCommandForResetLowBatteryThreshold(), label, force)
    }

    fun applyRefreshTouchVibrationActivation(label: String, force: Boolean = false): String? {
        return this.applyWithCommand(DeviceCommandUtils.getCommandForRefreshTouchVibrationActivation(), label, force)
    }

    fun applyRefreshButtonSlideFunctionActivation(label: String, force: Boolean = false): String? {
        return this.applyWithCommand(DeviceCommandUtils.getCommandForRefreshSlideFunctionActivation(), label, force)
    }

    fun applyRefreshTouchSoundActivation(label: String, force: Boolean = false): String? {
        return this.applyWithCommand(DeviceCommandUtils.getCommandForRefreshTouchSoundActivation(), label, force)
    }

    fun applyRefreshReportSentOnPressingButtonConfiguration(label: String, force: Boolean = false): String? {
        return this.applyWithCommand(
            DeviceCommandUtils.getCommandForRefreshReportSentOnPressingButtonConfiguration(),
            label,
            force
        )
    }

    fun applyRefreshLowBatteryThreshold(label: String, force: Boolean = false): String? {
        return this.applyWithCommand(DeviceCommandUtils.getCommandForRefreshLowBatteryThreshold(), label, force)
    }

    val isTouchVibrationEnabled: Boolean
        /**
         * Behavior of the device with respect to the vibration during a touch.
         */
        get() {
            val state: DeviceState? = findStateWithName("core:TouchVibrationActivationState")

            val value = if (state != null) state.value else null

            // Only the exact, case-sensitive value "enabled" yields true. A missing state, a null
            // value, "disabled" and any other value all yield false, so false cannot tell disabled
            // apart from unknown.
            return if (value != null) when (value) {
                "enabled" -> {
                    true
                }

                "disabled" -> {
                    false
                }

                else -> {
                    false
                }
            } else false
        }

    val isButtonSlideFunctionEnabled: Boolean
        /**
         * Behavior of the device with respect to the button slide activation
         */
        get() {
            val state: DeviceState? = findStateWithName(

                /**
                 * Name of the State which describes the behavior of the device with respect to the button slide activation
                 */
                "core:ButtonSlideFunctionActivationState"
            )

            val value = if (state != null) state.value else null

            // Same mapping as isTouchVibrationEnabled: only "enabled" gives true, and a missing or
            // unrecognised value gives false.
            return if (value != null) when (value) {
                "enabled" -> {
                    true
                }

                "disabled" -> {
                    false
                }

                else -> {
                    false
                }
            } else false
        }

    val isTouchSoundEnabled: Boolean
        /**
         * Behavior of the device with respect to the beep during a touch.
         */
        get() {
            val state: DeviceState? = findStateWithName(

                /**
                 * Name of the State which describes behavior of the device with respect to the beep during a touch.
                 */
                "core:TouchSoundActivationState"
            )

            val value = if (state != null) state.value else null

            // Same mapping as isTouchVibrationEnabled: only "enabled" gives true, and a missing or
            // unrecognised value gives false.
            return if (value != null) when (value) {
                "enabled" -> {
                    true
                }

                "disabled" -> {
                    false
                }

                else -> {
                    false
                }
            } else false
        }

    val isReportSentOnPressingButtonEnabled: Boolean
        /**
         * Whether the device sends a report when a button is pressed.
         */
        get() {
            val state: DeviceState? = findStateWithName(

                /**
                 * Name of the State which describes whether the device sends a report when a button is pressed.
                 */
                "core:ReportSentOnPressingButtonConfigurationState"
            )

            val value = if (state != null) state.value else null

            // Same mapping as isTouchVibrationEnabled: only "enabled" gives true, and a missing or
            // unrecognised value gives false.
            return if (value != null) when (value) {
                "enabled" -> {
                    true
                }

                "disabled" -> {
                    false
                }

                else -> {
                    false
                }
            } else false
        }
}
