/*
 * Models zone events as a sealed hierarchy of three subtypes, Created, Updated and Deleted, which
 * carry the same four values and differ only by class, so a `when` over ZoneEvent can cover every
 * case. Each subtype can be built from explicit values or from a JSONObject.
 */
package com.drarefen.epos.events

import org.json.JSONObject

sealed class ZoneEvent(
    timestamp: Long,
    name: String,
    val setupOID: String,
    val zoneOID: String
) : Event(timestamp, name) {

    class Created : ZoneEvent {
        constructor(timestamp: Long, name: String, setupOID: String, zoneOID: String)
                : super(timestamp, name, setupOID, zoneOID)

        /**
         * Uses opt getters, so a missing timestamp becomes 0 and a missing string key becomes
         * empty instead of throwing; Updated and Deleted parse JSON the same way.
         */
        constructor(json: JSONObject) : this(
            json.optLong("timestamp"),
            json.optString("name"),
            json.optString("setupOID"),
            json.optString("zoneOID")
        )
    }

    class Updated : ZoneEvent {
        constructor(timestamp: Long, name: String, setupOID: String, zoneOID: String)
                : super(timestamp, name, setupOID, zoneOID)

        constructor(json: JSONObject) : this(
            json.optLong("timestamp"),
            json.optString("name"),
            json.optString("setupOID"),
            json.optString("zoneOID")
        )
    }

    class Deleted : ZoneEvent {
        constructor(timestamp: Long, name: String, setupOID: String, zoneOID: String)
                : super(timestamp, name, setupOID, zoneOID)

        constructor(json: JSONObject) : this(
            json.optLong("timestamp"),
            json.optString("name"),
            json.optString("setupOID"),
            json.optString("zoneOID")
        )
    }

}
