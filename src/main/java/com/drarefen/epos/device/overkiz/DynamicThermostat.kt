/*
 * Declares a thermostat device type from the JSON-built base device and five feature interfaces,
 * with no members of its own.
 */
package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.OGPDevice
import com.drarefen.epos.device.feature.BatteryFeature
import com.drarefen.epos.device.feature.ModeControlFeature
import com.drarefen.epos.device.feature.OnOffFeature
import com.drarefen.epos.device.feature.TemperatureControlFeature
import com.drarefen.epos.device.feature.TemperatureMeasurementFeature

import org.json.JSONObject

/**
 * Unlike the other types here, it mixes in no open/close, position or stop feature.
 */
open class DynamicThermostat(jsonObject: JSONObject) : OGPDevice(jsonObject),
    BatteryFeature,
    OnOffFeature,
    TemperatureControlFeature,
    TemperatureMeasurementFeature,
    ModeControlFeature
