package com.drarefen.epos.models

import org.json.JSONObject

/**
 * A command a device accepts, from the "commands" of its definition.
 */
class DeviceCommandDefinition(json: JSONObject) {
    val commandName: String = json.optString("commandName")

    /** How many parameters the command takes. */
    val nparams: Int = json.optInt("nparams")
}
