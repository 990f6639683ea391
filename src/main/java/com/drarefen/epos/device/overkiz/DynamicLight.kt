/*
 * Defines a light device built from a JSON object. All of its behavior comes from the device base
 * and the feature interfaces it mixes in.
 */
package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.OGPDevice
import com.drarefen.epos.device.feature.ColorFeature
import com.drarefen.epos.device.feature.ColorTemperatureFeature
import com.drarefen.epos.device.feature.CycleFeature
import com.drarefen.epos.device.feature.DimmingFeature
import com.drarefen.epos.device.feature.OnOffFeature
import com.drarefen.epos.device.feature.ToggleFeature

import org.json.JSONObject

/**
 * Open, so subclasses may extend it; the JSON goes straight to the OGPDevice constructor.
 */
open class DynamicLight(jsonObject: JSONObject) : OGPDevice(jsonObject),
    ColorFeature, ColorTemperatureFeature, CycleFeature, DimmingFeature, OnOffFeature, ToggleFeature
