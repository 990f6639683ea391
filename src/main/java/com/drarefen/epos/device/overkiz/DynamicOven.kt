/*
 * Defines an oven device built from a JSON object. It has no body, so every capability comes from
 * the device base and the many feature interfaces it implements.
 */
package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.OGPDevice
import com.drarefen.epos.device.feature.CycleStageFeature
import com.drarefen.epos.device.feature.DimmingFeature
import com.drarefen.epos.device.feature.ModeControlFeature
import com.drarefen.epos.device.feature.OnOffFeature
import com.drarefen.epos.device.feature.OpeningDetectionFeature
import com.drarefen.epos.device.feature.OptionControlFeature
import com.drarefen.epos.device.feature.PrivateFeature
import com.drarefen.epos.device.feature.RecipeControlFeature
import com.drarefen.epos.device.feature.StartFeature
import com.drarefen.epos.device.feature.StopFeature
import com.drarefen.epos.device.feature.TemperatureControlFeature
import com.drarefen.epos.device.feature.TimeControlFeature

import org.json.JSONObject

/**
 * Open with no members of its own; the JSON goes directly to the OGPDevice constructor, and any
 * subclass inherits all of these feature types at once.
 */
open class DynamicOven(jsonObject: JSONObject) : OGPDevice(jsonObject), ModeControlFeature,
    TemperatureControlFeature, TimeControlFeature, StartFeature, StopFeature, OnOffFeature, OpeningDetectionFeature,
    PrivateFeature, CycleStageFeature, RecipeControlFeature, OptionControlFeature, DimmingFeature
