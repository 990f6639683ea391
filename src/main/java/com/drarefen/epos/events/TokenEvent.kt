/*
 * Models the outcomes of creating and removing tokens on a gateway as a sealed TokenEvent
 * hierarchy. The base class carries the gatewayId shared by every subtype, and each subtype has a
 * JSON constructor that reads flat keys with org.json opt getters, so absent keys become empty
 * strings and a zero timestamp. Success and failure are separate classes: creation outcomes carry
 * requestId, removal outcomes carry tokenUUID.
 */
package com.drarefen.epos.events

import org.json.JSONObject

sealed class TokenEvent(
    timestamp: Long,
    name: String,
    val gatewayId: String
) : Event(timestamp, name) {
    /**
     * Token creation success event
     */
    class Created(
        timestamp: Long,
        name: String,
        gatewayId: String,
        val requestId: String,
        val tokenUUID: String
    ) : TokenEvent(timestamp, name, gatewayId) {
        /**
         * Unlike CreationFailed, Created holds tokenUUID as well as requestId.
         */
        constructor(json: JSONObject) : this(
            json.optLong("timestamp"),
            json.optString("name"),
            json.optString("gatewayId"),
            json.optString("requestId"),
            json.optString("tokenUUID")
        )
    }

    /**
     * Token removal success event
     */
    class Removed(
        timestamp: Long,
        name: String,
        gatewayId: String,
        val tokenUUID: String
    ) : TokenEvent(timestamp, name, gatewayId) {
        constructor(json: JSONObject) : this(
            json.optLong("timestamp"),
            json.optString("name"),
            json.optString("gatewayId"),
            json.optString("tokenUUID")
        )
    }

    /**
     * Token creation failure event
     */
    class CreationFailed(
        timestamp: Long,
        name: String,
        gatewayId: String,
        val requestId: String,
        val failureType: String
    ) : TokenEvent(timestamp, name, gatewayId) {
        /**
         * failureType is kept as a raw string; an absent key reads as an empty string rather than
         * null.
         */
        constructor(json: JSONObject) : this(
            json.optLong("timestamp"),
            json.optString("name"),
            json.optString("gatewayId"),
            json.optString("requestId"),
            json.optString("failureType")
        )
    }

    /**
     * Token deletion failure event
     */
    class DeletionFailed(
        timestamp: Long,
        name: String,
        gatewayId: String,
        val tokenUUID: String,
        val failureType: String
    ) : TokenEvent(timestamp, name, gatewayId) {
        constructor(json: JSONObject) : this(
            json.optLong("timestamp"),
            json.optString("name"),
            json.optString("gatewayId"),
            json.optString("tokenUUID"),
            json.optString("failureType")
        )
    }
}
