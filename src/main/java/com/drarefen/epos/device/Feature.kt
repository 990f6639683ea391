/*
 * Holds a feature name with its commandLess and stateLess flags, built directly or from JSON.
 */
package com.drarefen.epos.device

import org.json.JSONObject

data class Feature(val name: String, val commandLess: Boolean, val stateLess: Boolean) {
    constructor(jsonObject: JSONObject) : this(jsonObject.optString("name"),
        jsonObject.optBoolean("commandLess"),
        jsonObject.optBoolean("stateLess"))
}
