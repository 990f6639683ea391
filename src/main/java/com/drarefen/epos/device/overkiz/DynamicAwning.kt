package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.OGPDevice
import com.drarefen.epos.device.feature.RollUpRollOutFeature
import com.drarefen.epos.device.feature.RollUpRollOutPositionFeature
import com.drarefen.epos.device.feature.StopFeature
import org.json.JSONObject

/**
 * Dynamic implementation of an awning device
 *
 * Supported commands and features:
 * - [OGPDevice] : the main class
 * - [StopFeature] : Stop moving the awning
 * - [RollUpRollOutFeature] Roll up or roll out an awning
 * - [RollUpRollOutPositionFeature] Roll up or roll out an awning with a percentage position
 */
open class DynamicAwning constructor(jsonObject: JSONObject) : OGPDevice(jsonObject), StopFeature,
    RollUpRollOutFeature, RollUpRollOutPositionFeature
