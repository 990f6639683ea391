/*
 * Declares a device type whose whole behaviour comes from the base class built from JSON and five
 * mixed-in feature interfaces.
 */
package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.OGPDevice
import com.drarefen.epos.device.feature.OpenCloseFeature
import com.drarefen.epos.device.feature.OpenClosePositionFeature
import com.drarefen.epos.device.feature.StopFeature
import com.drarefen.epos.device.feature.TiltFeature
import com.drarefen.epos.device.feature.TiltPositionFeature

import org.json.JSONObject

/**
 * Declared open so subclasses can extend it; the JSON object goes unchanged to the base
 * constructor.
 */
open class DynamicPergola(jsonObject: JSONObject) : OGPDevice(jsonObject),
    OpenCloseFeature,
    OpenClosePositionFeature,
    StopFeature,
    TiltFeature,
    TiltPositionFeature
