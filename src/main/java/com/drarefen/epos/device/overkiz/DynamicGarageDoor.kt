package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.OGPDevice
import com.drarefen.epos.device.feature.AliasFeature
import com.drarefen.epos.device.feature.CycleFeature
import com.drarefen.epos.device.feature.OpenCloseFeature
import com.drarefen.epos.device.feature.OpenClosePositionFeature
import com.drarefen.epos.device.feature.StopFeature
import org.json.JSONObject

/**
 * Dynamic type implementation of digital twins of garage doors
 *
 * Supported commands and features:
 * - [OGPDevice] : the main class
 * - [OpenCloseFeature] : open or close a garage door entirely
 * - [OpenClosePositionFeature] : open or close a garage door to a given percentage position
 * - [StopFeature] : stop the moving garage door
 * - [CycleFeature] : send a cycle command to the garage door
 * - [AliasFeature] : save and go to aliases, and read the supported and reached aliases
 */
open class DynamicGarageDoor constructor(jsonObject: JSONObject) : OGPDevice(jsonObject), OpenCloseFeature,
    OpenClosePositionFeature, StopFeature, CycleFeature, AliasFeature
