package com.drarefen.epos.models

import org.json.JSONObject

/**
 * A limit of the setup, e.g. on its number of accounts: how much is used of how much is allowed.
 */
class Quota(val quotaId: String, val currentValue: Int, val maxValue: Int) {

    /** Reads "quotaId", "currentValue" and "maxValue"; absent keys give "" or 0. */
    constructor(json: JSONObject) : this(
        json.optString("quotaId"),
        json.optInt("currentValue"),
        json.optInt("maxValue")
    )

    override fun toString(): String = "$quotaId: $currentValue/$maxValue"
}
