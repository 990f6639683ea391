package com.drarefen.epos.models

import org.json.JSONObject

/**
 * A device found by an OpenDoors discovery, not yet added to the setup.
 */
class OpenDoorsDeviceCandidate(json: JSONObject?) {
    val id: String = json?.optString("id").orEmpty()
    val name: String = json?.optString("name").orEmpty()

    override fun toString(): String = "$name ($id)"
}
