/*
 * Reads wind speed figures from the Device this interface is mixed into. The upper bound comes
 * from the attribute core:currentWindSpeedUpperBound and the current speed from the state
 * core:WindSpeedState, and both are converted with toInt.
 */
package com.drarefen.epos.device.feature

import com.drarefen.epos.device.Device
import com.drarefen.epos.extension.device.attribute
import com.drarefen.epos.extension.device.state
import com.drarefen.epos.extension.device.toInt

interface WindSpeedMeasurementFeature : OGPFeature {
    fun getCurrentWindSpeedUpperBound(): Int =
        "core:currentWindSpeedUpperBound".attribute(this as Device).toInt()

    fun getCurrentWindSpeed(): Int =
        "core:WindSpeedState".state(this as Device).toInt()

    companion object {
        const val FEATURE_NAME = "windSpeedMeasurement"
    }
}
