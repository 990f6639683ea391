/*
 * Declares a blind device type that adds five feature interfaces, for open/close and tilt with
 * their position variants, to OGPDevice, handing the JSON object to the base constructor
 * unchanged.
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
 * The body is empty, so all behavior is inherited; being open, the class can still be subclassed.
 */
open class DynamicVenetianBlind(jsonObject: JSONObject) : OGPDevice(jsonObject),
    OpenCloseFeature,
    OpenClosePositionFeature,
    StopFeature,
    TiltFeature,
    TiltPositionFeature {
}
