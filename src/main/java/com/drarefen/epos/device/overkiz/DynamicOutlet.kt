/*
 * Defines an outlet device from a JSON object, adding no code beyond its base and feature
 * interfaces.
 */
package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.OGPDevice
import com.drarefen.epos.device.feature.CycleFeature
import com.drarefen.epos.device.feature.OnOffFeature
import com.drarefen.epos.device.feature.ToggleFeature

import org.json.JSONObject

open class DynamicOutlet(jsonObject: JSONObject) : OGPDevice(jsonObject), CycleFeature, OnOffFeature, ToggleFeature
