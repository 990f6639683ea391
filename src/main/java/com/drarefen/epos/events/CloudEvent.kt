package com.drarefen.epos.events

import org.json.JSONObject

/**
 * Both subclasses carry the same fields and parse the same keys. Only the class tells them apart,
 * so listeners must dispatch on type, not on content.
 */
sealed class CloudEvent(
    timestamp : Long,
    name : String,
    val setupGroupOID : String,
    val failureType : String
) : Event(timestamp, name) {

    /**
     * Event thrown when a setup group synchronization failed
     *
     * @param timestamp The timestamp of change
     * @param name the name of callback
     * @param setupGroupOID The setup OID that triggered the change
     */
    class SynchronizationFailed(
        timestamp : Long,
        name : String,
        setupGroupOID : String,
        failureType: String
    ) : CloudEvent(timestamp, name, setupGroupOID, failureType) {

        /**
         * Constructor using the JSON data from the [Event] callback
         *
         * @param jsonObject the JSON data from [Event] callback
         */
        constructor(jsonObject: JSONObject): this(
            jsonObject.optLong("timestamp"),
            jsonObject.optString("name"),
            jsonObject.optString("setupGroupOID"),
            jsonObject.optString("failureType")
        )
    }

    /**
     * Built from the same keys as SynchronizationFailed. failureType is empty when the payload
     * lacks it.
     */
    class SetupGroupSynchronizationFailed(
        timestamp : Long,
        name : String,
        setupGroupOID : String,
        failureType: String
    ) : CloudEvent(timestamp, name, setupGroupOID, failureType) {

        /**
         * Constructor using the JSON data from the [Event] callback
         *
         * @param jsonObject the JSON data from [Event] callback
         */
        constructor(jsonObject: JSONObject): this(
            jsonObject.optLong("timestamp"),
            jsonObject.optString("name"),
            jsonObject.optString("setupGroupOID"),
            jsonObject.optString("failureType")
        )
    }
}
