package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.OGPDevice
import com.drarefen.epos.device.feature.OpenCloseFeature
import com.drarefen.epos.device.feature.OpenClosePositionFeature
import com.drarefen.epos.device.feature.StopFeature
import org.json.JSONObject

/**
 * Dynamic implementation of a curtain device
 *
 * Supported commands and features:
 * - [OGPDevice] : the main class
 * - [OpenCloseFeature] : Open or close the device
 * - [OpenClosePositionFeature] : Get the position as a percentage and open or close the device to a given percentage
 * - [StopFeature] : stop moving
 */
open class DynamicCurtain constructor(jsonObject: JSONObject) : OGPDevice(jsonObject), OpenCloseFeature,
    OpenClosePositionFeature, StopFeature
