/*
 * A device class with no members of its own, built from the base device plus five feature
 * interfaces.
 */
package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.OGPDevice
import com.drarefen.epos.device.feature.FanControlFeature
import com.drarefen.epos.device.feature.ModeControlFeature
import com.drarefen.epos.device.feature.OnOffFeature
import com.drarefen.epos.device.feature.TemperatureControlFeature
import com.drarefen.epos.device.feature.TemperatureMeasurementFeature

import org.json.JSONObject

/**
 * Its first four interfaces match DynamicHeater's, so code written against them accepts both.
 */
open class DynamicHvacCentralUnit(jsonObject: JSONObject) : OGPDevice(jsonObject),
    TemperatureControlFeature,
    ModeControlFeature,
    TemperatureMeasurementFeature,
    OnOffFeature,
    FanControlFeature
