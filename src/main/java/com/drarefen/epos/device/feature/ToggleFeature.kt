package com.drarefen.epos.device.feature

import com.drarefen.epos.device.Device
import com.drarefen.epos.models.Command

/**
 * This feature allows devices that have such a service to apply command so that a device can be turned on or off (toggle).
 * Common commands:
 * - toggle
 */
interface ToggleFeature : OGPFeature {

    /**
     * Launches command of type "Toggle" to toggle the device.
     * @param actionLabel label for the action that will be created by this command
     * @return the uri of the newly created action.
     */
    fun applyToggle(actionLabel: String?): String =
        (this as Device).applyWithCommand(getCommandForToggle(), actionLabel, false)

    /**
     * applyToggle passes false as the third argument to applyWithCommand, unlike the other apply
     * calls here. The toggle command takes no parameters and no state is predicted from it.
     */
    companion object {
        /**
         * The [FEATURE_NAME] of this feature.
         */
        const val FEATURE_NAME = "toggle"

        /**
         * Gets the toggle command
         *
         * @return the toggle command
         */
        fun getCommandForToggle(): Command = Command("toggle")
    }
}
