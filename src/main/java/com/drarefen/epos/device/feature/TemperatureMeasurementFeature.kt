package com.drarefen.epos.device.feature

import com.drarefen.epos.device.Device
import com.drarefen.epos.device.EPConstant
import com.drarefen.epos.extension.device.attributeValue
import com.drarefen.epos.extension.device.stateValue

/**
 * This feature allows devices that have such a service to give information about the temperature.
 * Common states:
 * - temperatureState
 * Common attributes:
 * - currentTemperatureLowerBound
 * - currentTemperatureUpperBound
 */
interface TemperatureMeasurementFeature : OGPFeature {

    /**
     * Current measured temperature.
     * Type: Float
     * Required: true
     */
    val currentTemperature: Float
        get() = "core:TemperatureState".stateValue(this as Device, EPConstant.TEMPERATURE)

    /**
     * Lower bound of the measured temperature.
     * Type: Float
     * Required: false
     */
    val currentTemperatureLowerBound: Float
        get() = "core:CurrentTemperatureLowerBound".attributeValue(this as Device, EPConstant.TEMPERATURE)

    /**
     * Upper bound of the measured temperature.
     * Type: Float
     * Required: false
     */
    val currentTemperatureUpperBound: Float
        get() = "core:CurrentTemperatureUpperBound".attributeValue(this as Device, EPConstant.TEMPERATURE)

    /**
     * FEATURE_NAME is a compile-time constant, so it can be read without an instance. Every getter
     * above casts this to Device, so only a Device may implement this interface; any other
     * implementer fails with ClassCastException.
     */
    companion object {
        /**
         * The [FEATURE_NAME] of this feature.
         */
        const val FEATURE_NAME = "temperatureMeasurement"
    }

}
