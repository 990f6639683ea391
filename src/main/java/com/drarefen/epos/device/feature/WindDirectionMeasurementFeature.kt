package com.drarefen.epos.device.feature

import com.drarefen.epos.device.Device
import com.drarefen.epos.extension.device.state
import com.drarefen.epos.extension.device.toInt

/**
 * This feature allows devices that have such a service to give the current wind direction.
 * Common states:
 * - currentWindDirectionState
 */
interface WindDirectionMeasurementFeature : OGPFeature {

    /**
     * Indicates the current wind direction.
     * Type: Int
     * Required: true
     */
    val currentWindDirection: Int
        get() = "core:currentWindDirectionState".state(this as Device).toInt()

    /**
     * The state key here starts with a lowercase "current", unlike the other keys, and is matched
     * exactly as written.
     */
    companion object {
        /**
         * The [FEATURE_NAME] of this feature.
         */
        const val FEATURE_NAME = "windDirectionMeasurement"
    }

}
