/*
 * Reports occupancy by converting the device's core:OccupancyState to a Boolean through the shared
 * toBoolean extension, read on each access; the implementer must be a Device.
 */
package com.drarefen.epos.device.feature

import com.drarefen.epos.device.Device
import com.drarefen.epos.extension.device.state
import com.drarefen.epos.extension.device.toBoolean

interface OccupancyDetectionFeature : OGPFeature {
    companion object {
         const val FEATURE_NAME = "occupancyDetection"
    }

    // STATE
    val isOccupied: Boolean
        get() {
            return state("core:OccupancyState", this as Device).toBoolean()
        }

}
