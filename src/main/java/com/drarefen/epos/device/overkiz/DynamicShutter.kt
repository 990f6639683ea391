/*
 * Declares a device type with the same three features as DynamicScreen, built from JSON by the
 * base class with no members of its own.
 */
package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.OGPDevice
import com.drarefen.epos.device.feature.OpenCloseFeature
import com.drarefen.epos.device.feature.OpenClosePositionFeature
import com.drarefen.epos.device.feature.StopFeature

import org.json.JSONObject

open class DynamicShutter(jsonObject: JSONObject) : OGPDevice(jsonObject),
    OpenCloseFeature,
    OpenClosePositionFeature,
    StopFeature
