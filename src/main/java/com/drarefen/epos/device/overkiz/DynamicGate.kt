/*
 * A device class with no members of its own: everything comes from the base device and five
 * feature interfaces.
 */
package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.OGPDevice
import com.drarefen.epos.device.feature.AliasFeature
import com.drarefen.epos.device.feature.CycleFeature
import com.drarefen.epos.device.feature.OpenCloseFeature
import com.drarefen.epos.device.feature.OpenClosePositionFeature
import com.drarefen.epos.device.feature.StopFeature

import org.json.JSONObject

/**
 * Open for subclassing; the JSON object only reaches the base constructor.
 */
open class DynamicGate(jsonObject: JSONObject) : OGPDevice(jsonObject),
    OpenCloseFeature,
    OpenClosePositionFeature,
    StopFeature,
    CycleFeature,
    AliasFeature
