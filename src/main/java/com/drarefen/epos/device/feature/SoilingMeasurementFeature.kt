/*
 * Reads the core:CurrentSoilingState state of the implementing Device and returns it converted
 * with toInt.
 */
package com.drarefen.epos.device.feature

import com.drarefen.epos.device.Device
import com.drarefen.epos.extension.device.state
import com.drarefen.epos.extension.device.toInt

interface SoilingMeasurementFeature : OGPFeature {
    fun getCurrentSoiling() =
        "core:CurrentSoilingState".state(this as Device)
            .toInt()

    companion object {
        const val FEATURE_NAME = "soilingMeasurement"
    }
}
