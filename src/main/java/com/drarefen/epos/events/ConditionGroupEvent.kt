/*
 * Defines three immutable lifecycle events for a condition group, each carrying setup and
 * condition group identifiers on top of the base timestamp and name. Because the class is sealed,
 * a when over it can cover Created, Updated and Deleted exhaustively. Each JSON constructor
 * delegates to its direct constructor.
 */
package com.drarefen.epos.events

import org.json.JSONObject

/**
 * Only setupOID and conditionGroupOID become properties here; timestamp and name pass straight to
 * Event.
 */
sealed class ConditionGroupEvent(
    timestamp: Long,
    name: String,
    val setupOID: String,
    val conditionGroupOID: String,
) : Event(timestamp, name) {

    /**
     * Event is triggered when a [ConditionGroup] has been created.
     */
    class Created : ConditionGroupEvent {

        constructor(
            timestamp: Long,
            name: String,
            setupOID: String,
            conditionGroupOID: String
        ) : super(timestamp, name, setupOID, conditionGroupOID)

        /**
         * optLong and optString do not throw on missing keys, so partial JSON yields an event with
         * default values rather than an error.
         */
        constructor(json: JSONObject) : this(
            timestamp = json.optLong("timestamp"),
            name = json.optString("name"),
            setupOID = json.optString("setupOID"),
            conditionGroupOID = json.optString("conditionGroupOID"),
        )
    }

    /**
     * Event is triggered when a [ConditionGroup] has been updated.
     */
    class Updated : ConditionGroupEvent {

        constructor(
            timestamp: Long,
            name: String,
            setupOID: String,
            conditionGroupOID: String
        ) : super(timestamp, name, setupOID, conditionGroupOID)

        /**
         * The name field is not checked against the subclass.
         */
        constructor(json: JSONObject) : this(
            timestamp = json.optLong("timestamp"),
            name = json.optString("name"),
            setupOID = json.optString("setupOID"),
            conditionGroupOID = json.optString("conditionGroupOID"),
        )
    }

    /**
     * Event is triggered when a [ConditionGroup] has been deleted.
     */
    class Deleted : ConditionGroupEvent {

        constructor(
            timestamp: Long,
            name: String,
            setupOID: String,
            conditionGroupOID: String
        ) : super(timestamp, name, setupOID, conditionGroupOID)

        constructor(json: JSONObject) : this(
            timestamp = json.optLong("timestamp"),
            name = json.optString("name"),
            setupOID = json.optString("setupOID"),
            conditionGroupOID = json.optString("conditionGroupOID"),
        )
    }
}
