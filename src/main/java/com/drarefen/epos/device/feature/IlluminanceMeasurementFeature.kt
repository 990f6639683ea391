/*
 * Reads the current illuminance from a device state and its upper bound from a device attribute,
 * converting both to Int on each access; the implementer must be a Device or the cast fails.
 */
package com.drarefen.epos.device.feature

import com.drarefen.epos.device.Device
import com.drarefen.epos.extension.device.toInt
import com.drarefen.epos.extension.device.attribute
import com.drarefen.epos.extension.device.state

interface IlluminanceMeasurementFeature : OGPFeature {
    companion object {
         const val FEATURE_NAME = "illuminanceMeasurement"
    }

    // STATE

    val currentIlluminance: Int
        get() {
            return state("core:IlluminanceState", this as Device).toInt()
        }

    // ATTRIBUTE

    val currentIlluminanceUpperBound: Int
        get() {
            // Uses the raw attribute plus toInt, mirroring the state-based getter above.
            return attribute("core:currentIlluminanceUpperBound", this as Device).toInt()
        }
}
