/*
 * Groups the push-notification events for a setup into a closed hierarchy: Created and Deleted
 * carry a push subscription OID, and the nested Event carries the delivery details. Each subclass
 * can be built from a JSONObject or from explicit values. Both paths pass timestamp, name and
 * setupOID up to this class first, then fill the subclass's own properties in the constructor
 * body. Because the class is sealed, a when over a NotificationEvent can cover all three
 * subclasses without an else branch.
 */
package com.drarefen.epos.events

import org.json.JSONObject

/**
 * Only setupOID is stored here; timestamp and name are only handed on to the supertype
 * constructor.
 */
sealed class NotificationEvent(timestamp: Long, name: String, val setupOID: String): Event(timestamp, name) {

    class Created : NotificationEvent {
        /**
         * The value is assigned in the body of each constructor, so a new property here must be
         * set in both constructors or the class will not compile.
         */
        val pushSubscriptionOID: String

        constructor(json: JSONObject) : super(
                timestamp      = json.optLong("timestamp"),
                name           = json.optString("name"),
                setupOID       = json.optString("setupOID")
        ) {
            pushSubscriptionOID = json.optString("pushSubscriptionOID")
        }

        constructor(
                timestamp: Long,
                name: String,
                setupOID: String,
                pushSubscriptionOID: String
        ) : super(timestamp, name, setupOID) {
            this.pushSubscriptionOID = pushSubscriptionOID
        }
    }

    /**
     * Same shape as Created; the two differ only by type, so code must check the class to tell a
     * subscription's creation from its deletion.
     */
    class Deleted : NotificationEvent {
        val pushSubscriptionOID: String

        constructor(json: JSONObject) : super(
                timestamp      = json.optLong("timestamp"),
                name           = json.optString("name"),
                setupOID       = json.optString("setupOID")
        ) {
            pushSubscriptionOID = json.optString("pushSubscriptionOID")
        }

        constructor(
                timestamp: Long,
                name: String,
                setupOID: String,
                pushSubscriptionOID: String
        ) : super(timestamp, name, setupOID) {
            this.pushSubscriptionOID = pushSubscriptionOID
        }
    }

    /**
     * Inside NotificationEvent this nested name hides the Event superclass, so code outside refers
     * to it as NotificationEvent.Event.
     */
    class Event : NotificationEvent {
        val partnerId: String
        val applicationId: String
        val deviceUdid: String
        val provider: String
        val message: String
        val userId: String

        /**
         * A missing timestamp reads as 0 and any missing string key reads as an empty string, not
         * as an error.
         */
        constructor(json: JSONObject) : super(
                timestamp      = json.optLong("timestamp"),
                name           = json.optString("name"),
                setupOID       = json.optString("setupOID")
        ) {
            partnerId = json.optString("partnerId")
            applicationId = json.optString("applicationId")
            deviceUdid = json.optString("deviceUdid")
            provider = json.optString("provider")
            message = json.optString("message")
            userId = json.optString("userId")
        }

        constructor(
                timestamp: Long,
                name: String,
                setupOID: String,
                partnerId: String,
                applicationId: String,
                deviceUdid: String,
                provider: String,
                message: String,
                userId: String
        ) : super(timestamp, name, setupOID) {
            this.partnerId = partnerId
            this.applicationId = applicationId
            this.deviceUdid = deviceUdid
            this.provider = provider
            this.message = message
            this.userId = userId
        }
    }
}
