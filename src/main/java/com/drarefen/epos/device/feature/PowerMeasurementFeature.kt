package com.drarefen.epos.device.feature

import com.drarefen.epos.device.Device
import com.drarefen.epos.extension.device.attribute
import com.drarefen.epos.extension.device.state
import com.drarefen.epos.extension.device.toInt

/**
 * Read-only: this feature defines no commands.
 */
interface PowerMeasurementFeature : OGPFeature {

    companion object {
        const val FEATURE_NAME: String = "powerMeasurement"
    }

    /**
     * Get the current value of [CurrentPowerState]
     *
     * @return The current value of [CurrentPowerState]
     */
    fun getCurrentPower(): Int {
        // CurrentPowerState is a state, but the upper bound below is an attribute, and the
        // property getter reads it again on every access.
        return "core:CurrentPowerState".state(this as Device).toInt()
    }

    /**
     * Get the current value of [CurrentPowerUpperBoundAttribute]
     *
     * @return The current value of [CurrentPowerUpperBoundAttribute]
     */
    val currentPowerUpperBound: Int
        get() = "core:CurrentPowerUpperBound".attribute(this as Device).toInt()
}
