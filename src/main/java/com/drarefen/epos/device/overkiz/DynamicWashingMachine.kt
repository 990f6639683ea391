/*
 * Declares a washing-machine device type that joins ten feature interfaces with OGPDevice,
 * forwarding its JSON object unchanged to the base constructor and adding no members of its own.
 */
package com.drarefen.epos.device.overkiz

import com.drarefen.epos.device.OGPDevice
import com.drarefen.epos.device.feature.CycleStageFeature
import com.drarefen.epos.device.feature.IdentificationFeature
import com.drarefen.epos.device.feature.ModeControlFeature
import com.drarefen.epos.device.feature.OnOffFeature
import com.drarefen.epos.device.feature.OpenCloseFeature
import com.drarefen.epos.device.feature.SpinControlFeature
import com.drarefen.epos.device.feature.StartFeature
import com.drarefen.epos.device.feature.StopFeature
import com.drarefen.epos.device.feature.TemperatureControlFeature
import com.drarefen.epos.device.feature.TimeControlFeature

import org.json.JSONObject

/**
 * Because this class is concrete and has no body, every abstract member of these interfaces must
 * already be implemented by OGPDevice or by the interfaces' own defaults.
 */
open class DynamicWashingMachine(jsonObject: JSONObject) : OGPDevice(jsonObject),
    ModeControlFeature,
    TemperatureControlFeature,
    StartFeature,
    StopFeature,
    OnOffFeature,
    OpenCloseFeature,
    TimeControlFeature,
    CycleStageFeature,
    IdentificationFeature,
    SpinControlFeature
