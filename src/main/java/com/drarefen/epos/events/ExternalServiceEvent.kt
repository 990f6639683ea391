/*
 * Models events about a setup's external services: either a credentials change carrying its
 * credentials type, or a service URL carrying the service id and address. Both parse JSON with opt
 * getters, so missing fields become empty strings and a missing timestamp becomes 0 instead of
 * throwing.
 */
package com.drarefen.epos.events

import org.json.JSONObject

sealed class ExternalServiceEvent(timestamp: Long, name: String, val setupOID: String) : Event(timestamp, name) {

    class Credentials(
        timestamp: Long,
        name: String,
        setupOID: String,
        val externalServiceCredentialsType: String
    ) : ExternalServiceEvent(timestamp, name, setupOID) {
        constructor(json: JSONObject) : this(
            json.optLong("timestamp"),
            json.optString("name"),
            json.optString("setupOID"),
            json.optString("externalServiceCredentialsType")
        )
    }

    class URL(
        timestamp: Long,
        name: String,
        setupOID: String,
        val serviceId: String,
        val url: String
    ) : ExternalServiceEvent(timestamp, name, setupOID) {
        constructor(json: JSONObject) : this(
            json.optLong("timestamp"),
            json.optString("name"),
            json.optString("setupOID"),
            json.optString("serviceId"),
            json.optString("url")
        )
    }
}
