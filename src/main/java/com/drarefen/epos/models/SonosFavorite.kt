package com.drarefen.epos.models

import org.json.JSONObject

/**
 * A favorite of a Sonos household, from a favorites event.
 */
class SonosFavorite(json: JSONObject?) {
    val id: String = json?.optString("id").orEmpty()
    val name: String = json?.optString("name").orEmpty()

    override fun toString(): String = "$name ($id)"
}
