package com.drarefen.epos.events

import org.json.JSONObject

/**
 * This class extends `Event` as a base class for action group events
 *
 * @property setupOID The OID of setup containing the corresponding actionGroup
 * @property actionGroupOID The OID of the corresponding actionGroup
 */
sealed class ActionGroupEvent(
    timestamp: Long,
    name: String,
    val setupOID: String,
    val actionGroupOID: String
) : Event(timestamp, name) {
    /**
     * This class extends [ActionGroupEvent] and handles actions taken after actionGroup has been created
     *
     * @param label Label of the actionGroup
     * @param metadata Metadata attached to the actionGroup
     * @param notificationCondition Notification condition of the actionGroup
     */
    class Created constructor(
        timestamp: Long,
        name: String,
        setupOID: String,
        actionGroupOID: String,
        val label: String,
        val metadata: String,
        val notificationCondition: String
    ) : ActionGroupEvent(timestamp, name, setupOID, actionGroupOID) {

        /**
         * Initialize an action group created event, typically from JSONObject
         *
         * @param json The [JSONObject] source containing action group event data
         */
        constructor(json: JSONObject) : this(
            json.optLong("timestamp"), json.optString("name"), json.optString(
                "setupOID"
            ), json.optString("actionGroupOID"),
            json.optString("label"),
            json.optString("metadata"),
            json.optString("notificationCondition")
        )
    }

    /**
     * This class extends [ActionGroupEvent] and handles actions taken after an actionGroup has been updated
     *
     * @param label Label of the actionGroup
     * @param metadata Metadata attached to the actionGroup
     * @param notificationCondition Notification condition of the actionGroup
     */
    class Updated constructor(
        timestamp: Long,
        name: String,
        setupOID: String,
        actionGroupOID: String,
        val label: String,
        val metadata: String,
        val notificationCondition: String
    ) : ActionGroupEvent(timestamp, name, setupOID, actionGroupOID) {

        /**
         * Initialize an action group updated event, typically from JSONObject
         *
         * @param json The [JSONObject] source containing action group event data
         */
        constructor(json: JSONObject) : this(
            json.optLong("timestamp"), json.optString("name"), json.optString(
                "setupOID"
            ), json.optString("actionGroupOID"),
            json.optString("label"),
            json.optString("metadata"),
            json.optString("notificationCondition")
        )
    }

    /**
     * This class extends [ActionGroupEvent] and handles actions taken after an actionGroup has been deleted
     */
    class Deleted : ActionGroupEvent {
        /**
         * Initialize an action group deleted event, typically from arguments
         *
         * @param timestamp The event timestamp
         */
        constructor(timestamp: Long, name: String, setupOID: String, actionGroupOID: String) : super(
            timestamp,
            name,
            setupOID,
            actionGroupOID
        )

        /**
         * Initialize an action group deleted event, typically from JSONObject
         *
         * @param json The [JSONObject] source containing action group event data
         */
        constructor(json: JSONObject) : this(
            json.optLong("timestamp"), json.optString("name"), json.optString(
                "setupOID"
            ), json.optString("actionGroupOID")
        )
    }
}
