package com.drarefen.epos.events

import org.json.JSONObject

/**
 * Sealed with Set and Cancelled as its only subtypes; both carry setupOID and triggerId.
 */
sealed class DelayedTriggerEvent(
    timestamp: Long,
    name: String,
    val setupOID: String,
    val triggerId: String,
) : Event(timestamp, name) {

    /**
     * Event is triggered when a delayed trigger has been set on a [Setup].
     */
    class Set : DelayedTriggerEvent {

        constructor(
            timestamp: Long,
            name: String,
            setupOID: String,
            triggerId: String
        ) : super(timestamp, name, setupOID, triggerId)

        /**
         * Absent keys give timestamp 0 and empty strings rather than an exception, and no field is
         * checked.
         */
        constructor(json: JSONObject) : this(
            timestamp = json.optLong("timestamp"),
            name = json.optString("name"),
            setupOID = json.optString("setupOID"),
            triggerId = json.optString("triggerId"),
        )
    }

    /**
     * Event is triggered when a delayed trigger has been cancelled on a [Setup].
     */
    class Cancelled : DelayedTriggerEvent {

        constructor(
            timestamp: Long,
            name: String,
            setupOID: String,
            triggerId: String
        ) : super(timestamp, name, setupOID, triggerId)

        constructor(json: JSONObject) : this(
            timestamp = json.optLong("timestamp"),
            name = json.optString("name"),
            setupOID = json.optString("setupOID"),
            triggerId = json.optString("triggerId"),
        )
    }
}
