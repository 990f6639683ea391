/*
 * Declares a device type that adds three feature interfaces to OGPDevice and passes its JSON
 * object, unchanged, to the base constructor.
 */
package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.OGPDevice
import com.drarefen.epos.device.feature.ModeControlFeature
import com.drarefen.epos.device.feature.OnOffFeature
import com.drarefen.epos.device.feature.TemperatureMeasurementFeature

import org.json.JSONObject

/**
 * Nothing is overridden here.
 */
open class DynamicVentilation(jsonObject: JSONObject) : OGPDevice(jsonObject),
    ModeControlFeature,
    TemperatureMeasurementFeature,
    OnOffFeature
