package com.drarefen.epos.device.feature

import com.drarefen.epos.device.Device
import com.drarefen.epos.extension.device.stateValue
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.CommandParameter

/**
 * This feature allows devices that have such a service to give their current timezone.
 * Common states:
 * - timezoneState
 * Common commands:
 * - setTimezone
 */
interface TimeFeature : OGPFeature {

    /**
     * Timezone of the device.
     * Type: String
     * Required: true
     */
    val timezone: String
        get() = "core:TimezoneState".stateValue<String>(this as Device)


    /**
     * Launches a command of type "setTimezone"
     * @param timezone the requested timezone
     * @param actionLabel label for the action that will be created by this command
     * @return the uri of the newly created action.
     */
    fun applySetTimezone(timezone: String, actionLabel: String?): String =
        (this as Device).applyWithCommand(getCommandForSetTimezone(timezone), actionLabel)

    /**
     * getCommandForSetTimezone passes the timezone string through unchanged as a STRING parameter,
     * with no format check. This feature has no command-to-state mapping, so setTimezone predicts
     * no change to core:TimezoneState.
     */
    companion object {
        /**
         * The [FEATURE_NAME] of this feature.
         */
        const val FEATURE_NAME = "time"

        /**
         * Gets the command for the timezone [timezone]
         *
         * @param timezone the timezone with which we want to create the command.
         * @return a command for SetTimezone.
         */
        fun getCommandForSetTimezone(timezone: String): Command =
            Command(
                "setTimezone",
                CommandParameter(timezone, CommandParameter.Type.STRING)
            )
    }
}
