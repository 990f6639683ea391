/*
 * Models BFT events as a sealed tree in which each operation (discovering gateways, discovering a
 * single gateway, generating OAuth tokens) has a Completed and a Failed leaf. Every leaf passes
 * timestamp and name up to Event and keeps setupOID. Each leaf reads its fields from a JSONObject
 * through an internal constructor using opt* accessors, so absent keys fall back to org.json
 * defaults instead of throwing.
 */
package com.drarefen.epos.events

import com.drarefen.epos.models.BFTGateway
import org.json.JSONObject

/**
 * Describes all BFTs related events.
 */
sealed class BFTEvent(timestamp: Long, name: String, val setupOID: String) : Event(timestamp, name) {

    //region Discover Gateways
    sealed class DiscoverGateways(timestamp: Long, name: String, setupOID: String) : BFTEvent(timestamp, name, setupOID) {
        /**
         * Only this leaf carries a payload, and gateways is never null.
         */
        class Completed(timestamp: Long, name: String, setupOID: String, val gateways: List<BFTGateway>) : DiscoverGateways(timestamp, name, setupOID) {
            /**
             * If "gateways" is absent or not an array, optJSONArray yields null and the elvis
             * operator substitutes an empty list.
             */
            internal constructor(json: JSONObject) : this(
                    timestamp = json.optLong("timestamp"),
                    name = json.optString("name"),
                    setupOID = json.optString("setupOID"),
                    gateways = json.optJSONArray("gateways")?.let {
                        (0 until it.length()).mapNotNull { index ->
                            try {
                                // The constructor is looked up reflectively once per element, so a
                                // BFTGateway without a public JSONObject constructor fails every
                                // lookup, and a 3-element array then produces an empty list.
                                val constructor = BFTGateway::class.java.getConstructor(JSONObject::class.java)
                                constructor.newInstance(it.optJSONObject(index))
                            } catch (e: NoSuchMethodException) {
                                // mapNotNull drops this null, but only NoSuchMethodException is
                                // caught, so any exception thrown by newInstance propagates out of
                                // this constructor.
                                null
                            }
                        }
                    } ?: emptyList())
        }

        class Failed(timestamp: Long, name: String, setupOID: String) : DiscoverGateways(timestamp, name, setupOID) {
            internal constructor(json: JSONObject) : this(
                    timestamp = json.optLong("timestamp"),
                    name = json.optString("name"),
                    setupOID = json.optString("setupOID")
            )
        }
    }
    //endregion

    //region Discover Gateway
    sealed class DiscoverGateway(timestamp: Long, name: String, setupOID: String) : BFTEvent(timestamp, name, setupOID) {
        class Completed(timestamp: Long, name: String, setupOID: String) : DiscoverGateway(timestamp, name, setupOID) {
            internal constructor(json: JSONObject) : this(
                    timestamp = json.optLong("timestamp"),
                    name = json.optString("name"),
                    setupOID = json.optString("setupOID")
            )
        }

        /**
         * When "failureType" is absent, this field holds the optString default rather than null.
         */
        class Failed(timestamp: Long, name: String, setupOID: String, val failureType: String) : DiscoverGateway(timestamp, name, setupOID) {
            internal constructor(json: JSONObject) : this(
                    timestamp = json.optLong("timestamp"),
                    name = json.optString("name"),
                    setupOID = json.optString("setupOID"),
                    failureType = json.optString("failureType")
            )
        }
    }
    //endregion

    //region Generate OAuth Tokens
    sealed class GenerateOAuthTokens(timestamp: Long, name: String, setupOID: String) : BFTEvent(timestamp, name, setupOID) {
        class Completed(timestamp: Long, name: String, setupOID: String) : GenerateOAuthTokens(timestamp, name, setupOID) {
            internal constructor(json: JSONObject) : this(
                    timestamp = json.optLong("timestamp"),
                    name = json.optString("name"),
                    setupOID = json.optString("setupOID")
            )
        }

        /**
         * This leaf mirrors DiscoverGateway.Failed, and only the failure leaves of these two
         * operations add failureType.
         */
        class Failed(timestamp: Long, name: String, setupOID: String, val failureType: String) : GenerateOAuthTokens(timestamp, name, setupOID) {
            internal constructor(json: JSONObject) : this(
                    timestamp = json.optLong("timestamp"),
                    name = json.optString("name"),
                    setupOID = json.optString("setupOID"),
                    failureType = json.optString("failureType")
            )
        }
    }
    //endregion
}
