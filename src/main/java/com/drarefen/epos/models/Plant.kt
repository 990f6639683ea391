/*
 * Pairs a plant id and name with JSON conversion; toJSON writes the same id and name keys that
 * createFromJSON reads, so a round trip gives an equal Plant.
 */
package com.drarefen.epos.models

import com.drarefen.epos.sendable.Sendable
import org.json.JSONObject

data class Plant(val id: String, val name: String): Sendable {
    companion object {
        @JvmStatic
        fun createFromJSON(json: JSONObject): Plant {
            return Plant(json.optString("id"), json.optString("name"))
        }
    }

    override fun toJSON(): String {
        return JSONObject().apply {
            put("id", id)
            put("name", name)
        }.toString()
    }
}
