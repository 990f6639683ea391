/*
 * Models calendar-day changes as a sealed set of Created, Updated and Deleted events, each tied to
 * a setup and a day through setupOID and calendarDayOID. Created and Updated carry the same label,
 * metadata and type fields, while Deleted carries only the identifiers. Each leaf reads every
 * field with optLong or optString in an internal JSONObject constructor, so absent keys become
 * library defaults rather than errors.
 */
package com.drarefen.epos.events

import org.json.JSONObject

/**
 * Describes all calendarDay related events.
 */
sealed class CalendarDayEvent(timestamp: Long, name: String, val setupOID: String, val calendarDayOID: String) : Event(timestamp, name) {

    //region Created
    class Created(
            timestamp: Long,
            name: String,
            setupOID: String,
            calendarDayOID: String,
            val label: String,
            val metadata: String,
            val type: String
    ) : CalendarDayEvent(timestamp, name, setupOID, calendarDayOID) {
        /**
         * Field names match the JSON keys one to one, and the Updated constructor below reads the
         * identical set, so renaming a key means changing both constructors.
         */
        internal constructor(json: JSONObject) : this(
                timestamp = json.optLong("timestamp"),
                name = json.optString("name"),
                setupOID = json.optString("setupOID"),
                calendarDayOID = json.optString("calendarDayOID"),
                label = json.optString("label"),
                metadata = json.optString("metadata"),
                type = json.optString("type")
        )
    }
    //endregion

    //region Updated
    class Updated(
            timestamp: Long,
            name: String,
            setupOID: String,
            calendarDayOID: String,
            val label: String,
            val metadata: String,
            val type: String
    ) : CalendarDayEvent(timestamp, name, setupOID, calendarDayOID) {
        internal constructor(json: JSONObject) : this(
                timestamp = json.optLong("timestamp"),
                name = json.optString("name"),
                setupOID = json.optString("setupOID"),
                calendarDayOID = json.optString("calendarDayOID"),
                label = json.optString("label"),
                metadata = json.optString("metadata"),
                type = json.optString("type")
        )
    }
    //endregion

    //region Deleted
    class Deleted(
            timestamp: Long,
            name: String,
            setupOID: String,
            calendarDayOID: String
    ) : CalendarDayEvent(timestamp, name, setupOID, calendarDayOID) {
        /**
         * Only the identifiers are read here, so any label, metadata or type present in the JSON
         * is ignored for deletions.
         */
        internal constructor(json: JSONObject) : this(
                timestamp = json.optLong("timestamp"),
                name = json.optString("name"),
                setupOID = json.optString("setupOID"),
                calendarDayOID = json.optString("calendarDayOID")
        )
    }
    //endregion
}
