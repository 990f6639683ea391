package com.drarefen.epos.device

import com.drarefen.epos.extension.device.stateValue

import org.json.JSONObject

/**
 * This class represent a [ValveHeatingTemperatureInterfaceSettings] device
 *
 * @param jsonObject The data returned from the server
 */
abstract class ValveHeatingTemperatureInterfaceSettings(jsonObject: JSONObject) : Device(jsonObject) {
    /**
     * Only the exact value "enable" gives true. Any other value gives false.
     */
    val byPassActivation: Boolean
        get() = "io:ByPassActivationState".stateValue(this) == "enable"

    val lockKeyActivation: Boolean
        get() = "io:LockKeyActivationState".stateValue(this) == "enable"
}
