/*
 * Defines place lifecycle events (created, updated and deleted), each tied to a setup and a place
 * by setupOID and placeOID. Created and Updated carry the same payload of parent, type, label and
 * metadata, while Deleted carries only the identifiers. Each parses its fields from a JSONObject,
 * with defaults for absent keys.
 */
package com.drarefen.epos.events

import org.json.JSONObject

sealed class PlaceEvent(
    timestamp: Long,
    name: String,
    val setupOID: String,
    val placeOID: String
) : Event(timestamp, name) {

    class Created(timestamp: Long,
                  name: String,
                  setupOID: String,
                  placeOID: String,
                  val parentPlaceOID: String,
                  val type: Int,
                  val label: String,
                  val metadata: String) : PlaceEvent(timestamp, name, setupOID, placeOID) {
        /**
         * An absent type key gives 0 and absent string keys give empty strings, so a payload
         * without parentPlaceOID still parses with that field empty.
         */
        constructor(json: JSONObject) : this(json.optLong("timestamp"),
            json.optString("name"),
            json.optString("setupOID"),
            json.optString("placeOID"),
            json.optString("parentPlaceOID"),
            json.optInt("type"),
            json.optString("label"),
            json.optString("metadata"))
    }

    class Updated(timestamp: Long,
                  name: String,
                  setupOID: String,
                  placeOID: String,
                  val parentPlaceOID: String,
                  val type: Int,
                  val label: String,
                  val metadata: String) : PlaceEvent(timestamp, name, setupOID, placeOID) {
        constructor(json: JSONObject) : this(json.optLong("timestamp"),
            json.optString("name"),
            json.optString("setupOID"),
            json.optString("placeOID"),
            json.optString("parentPlaceOID"),
            json.optInt("type"),
            json.optString("label"),
            json.optString("metadata"))
    }

    class Deleted(timestamp: Long,
                  name: String,
                  setupOID: String,
                  placeOID: String) : PlaceEvent(timestamp, name, setupOID, placeOID) {
        /**
         * Only the identifiers are read, and any payload keys in the JSON are ignored.
         */
        constructor(json: JSONObject) : this(json.optLong("timestamp"),
            json.optString("name"),
            json.optString("setupOID"),
            json.optString("placeOID"))
    }
}
