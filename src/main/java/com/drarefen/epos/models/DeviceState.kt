package com.drarefen.epos.models

import org.json.JSONObject

/**
 * A named state of a device, e.g. "core:TargetTemperatureState", with its value as text and the
 * type of that value.
 */
class DeviceState @JvmOverloads constructor(
    var name: String = "",
    var type: CommandParameter.Type = CommandParameter.Type.STRING,
    var value: String = ""
) {

    /**
     * Reads "name", "type" and "value" of a setup's state. A JSON object or array value is kept as
     * its JSON text. When "type" names no [CommandParameter.Type], the type follows the JSON type
     * of the value. A null [json] gives an empty state.
     */
    constructor(json: JSONObject?) : this() {
        if (json != null) {
            name = json.optString("name")
            val rawValue = json.opt("value")
            value = if (rawValue == null || rawValue == JSONObject.NULL) "" else rawValue.toString()
            type = CommandParameter.Type.fromString(json.optString("type"))
                ?: CommandParameter.Type.fromJSONValue(rawValue)
        }
    }

    override fun toString(): String = "$name=$value($type)"
}
