package com.drarefen.epos.models

import org.json.JSONObject

/**
 * A thermostat found by a discovery, not yet added to the setup.
 */
class ThermostatCandidate(json: JSONObject?) {
    val id: String = json?.optString("id").orEmpty()
    val name: String = json?.optString("name").orEmpty()

    override fun toString(): String = "$name ($id)"
}
