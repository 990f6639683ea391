package com.drarefen.epos.models

import org.json.JSONObject

/**
 * A fixed attribute of a device, e.g. its firmware version, read from the setup.
 */
class DeviceAttribute(json: JSONObject) {
    val name: String = json.optString("name")

    /** The value as text; a JSON object or array is kept as its JSON text. */
    val value: String = json.opt("value")?.takeUnless { it == JSONObject.NULL }?.toString() ?: ""

    override fun toString(): String = "$name=$value"
}
