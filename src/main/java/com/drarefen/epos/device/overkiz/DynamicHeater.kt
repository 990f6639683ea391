/*
 * A heater device class with no members of its own; its behavior is the base device plus ten
 * feature interfaces, so code holding any one of those interface types can accept it.
 */
package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.OGPDevice
import com.drarefen.epos.device.feature.AliasFeature
import com.drarefen.epos.device.feature.DimmingFeature
import com.drarefen.epos.device.feature.FeatureAvailabilityFeature
import com.drarefen.epos.device.feature.ModeControlFeature
import com.drarefen.epos.device.feature.OnOffFeature
import com.drarefen.epos.device.feature.PowerMeasurementFeature
import com.drarefen.epos.device.feature.RelativeHumidityMeasurementFeature
import com.drarefen.epos.device.feature.TemperatureControlFeature
import com.drarefen.epos.device.feature.TemperatureMeasurementFeature
import com.drarefen.epos.device.feature.TimeFeature

import org.json.JSONObject

/**
 * Open for subclassing; the JSON object is passed unchanged to the OGPDevice constructor and used
 * nowhere else here.
 */
open class DynamicHeater(jsonObject: JSONObject) : OGPDevice(jsonObject),
    TemperatureControlFeature,
    ModeControlFeature,
    TemperatureMeasurementFeature,
    OnOffFeature,
    DimmingFeature,
    PowerMeasurementFeature,
    RelativeHumidityMeasurementFeature,
    TimeFeature,
    FeatureAvailabilityFeature,
    AliasFeature
