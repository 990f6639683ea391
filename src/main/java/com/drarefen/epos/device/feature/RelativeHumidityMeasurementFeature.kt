/*
 * Reads the core:currentRelativeHumidityState state of the implementing Device and converts it
 * with toInt, returning whatever that conversion yields.
 */
package com.drarefen.epos.device.feature

import com.drarefen.epos.device.Device
import com.drarefen.epos.extension.device.state
import com.drarefen.epos.extension.device.toInt

interface RelativeHumidityMeasurementFeature : OGPFeature {
    fun getCurrentRelativeHumidity() =
        "core:currentRelativeHumidityState".state(this as Device)
            .toInt()

    companion object {
        const val FEATURE_NAME = "relativeHumidityMeasurement"
    }
}
