/*
 * Reports intrusion by comparing the device's core:IntrusionState value to the exact string
 * "detected"; any other value, including a different letter case, yields false.
 */
package com.drarefen.epos.device.feature

import com.drarefen.epos.device.Device
import com.drarefen.epos.extension.device.stateValue

interface IntrusionDetectionFeature : OGPFeature {
    companion object {
         const val FEATURE_NAME = "intrusionDetection"
    }

    // STATE

    val intrusionDetected: Boolean
        get() {
            return stateValue("core:IntrusionState", this as Device) == "detected"
        }
}
