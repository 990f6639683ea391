/*
 * Declares a device type that mixes open/close, position and stop features into the JSON-built
 * base device and adds no members.
 */
package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.OGPDevice
import com.drarefen.epos.device.feature.OpenCloseFeature
import com.drarefen.epos.device.feature.OpenClosePositionFeature
import com.drarefen.epos.device.feature.StopFeature

import org.json.JSONObject

open class DynamicScreen(jsonObject: JSONObject) : OGPDevice(jsonObject),
    OpenCloseFeature,
    OpenClosePositionFeature,
    StopFeature
