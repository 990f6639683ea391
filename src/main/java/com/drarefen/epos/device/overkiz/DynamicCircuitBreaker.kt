package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.OGPDevice
import com.drarefen.epos.device.feature.CycleFeature
import com.drarefen.epos.device.feature.OnOffFeature
import com.drarefen.epos.device.feature.ToggleFeature
import org.json.JSONObject

/**
 * Dynamic implementation of a circuit breaker actuator device
 *
 * Supported commands and features:
 * - [OGPDevice] : the main class
 * - [OnOffFeature] : Switch the device on and off
 * - [CycleFeature] : Send a cycle command
 * - [ToggleFeature] : Toggle on and off a device
 */
open class DynamicCircuitBreaker constructor(jsonObject: JSONObject) : OGPDevice(jsonObject),
    CycleFeature, OnOffFeature, ToggleFeature
