package com.drarefen.epos.models

import org.json.JSONObject

/**
 * Equality and hashing come from all three fields.
 */
data class EPBFTGateway(
    val id: String,
    val name: String,
    val mac: String
) {
    /**
     * Reads "id", "name" and "mac" of a discovered gateway; absent keys, or a null [json], give "".
     */
    constructor(json: JSONObject?) : this(
        json?.optString("id").orEmpty(),
        json?.optString("name").orEmpty(),
        json?.optString("mac").orEmpty()
    )
}
