package com.drarefen.epos.events

import org.json.JSONObject

/**
 * This class extends `Event` as a base class for action group sequence events
 *
 * @property setupOID The OID of setup containing the corresponding actionGroup
 * @property sequenceOID The OID of the action group sequence
 */
sealed class ActionGroupSequenceEvent(
    timestamp: Long,
    name: String,
    val setupOID: String,
    val sequenceOID: String
) : Event(timestamp, name) {
    /**
     * This class extends [ActionGroupSequenceEvent] and handles actions taken after actionGroup sequence has been created
     */
    class Created : ActionGroupSequenceEvent {
        /**
         * Initialize a sequence created event, typically from arguments
         *
         * @param timestamp The event timestamp
         */
        constructor(timestamp: Long, name: String, setupOID: String, sequenceOID: String) : super(
            timestamp,
            name,
            setupOID,
            sequenceOID
        )

        /**
         * Initialize a sequence created event, typically from JSONObject
         *
         * @param json The [JSONObject] source containing action group sequence event data
         */
        constructor(json: JSONObject) : this(
            json.optLong("timestamp"), json.optString("name"), json.optString(
                "setupOID"
            ), json.optString("actionGroupSequenceOID")
        )
    }

    /**
     * This class extends [ActionGroupSequenceEvent] and handles actions taken after actionGroup sequence has been deleted
     */
    class Deleted : ActionGroupSequenceEvent {
        /**
         * Initialize a sequence deleted event, typically from arguments
         *
         * @param timestamp The event timestamp
         */
        constructor(timestamp: Long, name: String, setupOID: String, sequenceOID: String) : super(
            timestamp,
            name,
            setupOID,
            sequenceOID
        )

        /**
         * Initialize a sequence deleted event, typically from JSONObject
         *
         * @param json The [JSONObject] source containing action group sequence event data
         */
        constructor(json: JSONObject) : this(
            json.optLong("timestamp"), json.optString("name"), json.optString(
                "setupOID"
            ), json.optString("actionGroupSequenceOID")
        )
    }

    /**
     * This class extends [ActionGroupSequenceEvent] and handles actions taken after actionGroup sequence has been updated
     */
    class Updated : ActionGroupSequenceEvent {
        /**
         * Initialize a sequence updated event, typically from arguments
         *
         * @param timestamp The event timestamp
         */
        constructor(timestamp: Long, name: String, setupOID: String, sequenceOID: String) : super(
            timestamp,
            name,
            setupOID,
            sequenceOID
        )

        /**
         * Initialize a sequence updated event, typically from JSONObject
         *
         * @param json The [JSONObject] source containing action group sequence event data
         */
        constructor(json: JSONObject) : this(
            json.optLong("timestamp"), json.optString("name"), json.optString(
                "setupOID"
            ), json.optString("actionGroupSequenceOID")
        )
    }

    /**
     * This class extends [ActionGroupSequenceEvent] and handles actions taken after actionGroup sequence shortcut has been updated
     *
     * @property shortcut Specify the shortcut information
     */
    class ShortcutUpdated : ActionGroupSequenceEvent {
        /**
         * With no primary constructor, this val must be assigned exactly once on every constructor
         * path. The JSON constructor meets this only by delegating to the one below, so a new
         * constructor must either assign it or delegate the same way.
         */
        val shortcut: Boolean

        /**
         * Initialize a sequence shortcut updated event, typically from arguments
         *
         * @param timestamp The event timestamp
         */
        constructor(
            timestamp: Long,
            name: String,
            setupOID: String,
            sequenceOID: String,
            shortcut: Boolean
        ) : super(timestamp, name, setupOID, sequenceOID) {
            // Through the JSON constructor this is optBoolean("shortcut"), which yields false when
            // the key is absent or not a boolean. That constructor reads the sequence OID from the
            // "actionGroupSequenceOID" key, not "sequenceOID". Absent string fields arrive as
            // empty strings through optString and an absent timestamp as 0 through optLong, so no
            // constructor here throws on incomplete JSON.
            this.shortcut = shortcut
        }

        /**
         * Initialize a sequence shortcut updated event, typically from JSONObject
         *
         * @param json The [JSONObject] source containing action group shortcut event data
         */
        constructor(json: JSONObject) : this(
            json.optLong("timestamp"), json.optString("name"), json.optString(
                "setupOID"
            ), json.optString("actionGroupSequenceOID"), json.optBoolean("shortcut")
        )
    }
}
