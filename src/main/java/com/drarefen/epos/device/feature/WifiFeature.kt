package com.drarefen.epos.device.feature

import com.drarefen.epos.device.Device
import com.drarefen.epos.extension.device.stateValue

/**
 * This feature allows devices that have such a service to give their current data.
 * Common states:
 * - ssidState
 */
interface WifiFeature : OGPFeature {

    /**
     * SSID of the wifi network.
     * Type: String
     * Required: false
     */
    val currentSSID: String
        get() = "core:SsidState".stateValue<String>(this as Device)

    /**
     * currentSSID is declared non-null even though the state is not required, so it has no null to
     * signal absence.
     */
    companion object {
        /**
         * The [FEATURE_NAME] of this feature.
         */
        const val FEATURE_NAME = "wifi"
    }
}
