/*
 * Models open-door setup events as a sealed hierarchy of discovery outcomes and OAuth token
 * generation outcomes, each in a completed and a failed form. Every leaf adds its own fields to
 * the timestamp and name passed to Event and the setupOID held here. Each leaf also has a
 * secondary constructor that reads the same keys from a JSONObject. Parsing uses the opt getters,
 * so a missing key yields 0 for the timestamp and an empty string for text fields instead of
 * throwing.
 */
package com.drarefen.epos.events

import com.drarefen.epos.models.OpenDoorsDeviceCandidate
import org.json.JSONObject
import java.lang.reflect.InvocationTargetException

/**
 * Sealed, so a when over an OpenDoorEvent can cover the Discover and GenerateOAuthTokens subtypes
 * without an else branch.
 */
sealed class OpenDoorEvent(
    timestamp: Long,
    name: String,
    val setupOID: String
) : Event(timestamp, name) {
    sealed class Discover(
        timestamp: Long,
        name: String,
        setupOID: String
    ) : OpenDoorEvent(timestamp, name, setupOID) {

        class Completed(timestamp: Long,
                        name: String,
                        setupOID: String,
                        val gatewayId: String,
                        val candidates: List<OpenDoorsDeviceCandidate>) : Discover(timestamp, name, setupOID) {
            /**
             * These reflection exceptions come from newInstance and are not caught below, so they
             * propagate to the caller; only NoSuchMethodException is handled.
             */
            @Throws(IllegalAccessException::class, InstantiationException::class,
                    InvocationTargetException::class, NoSuchMethodException::class)
            constructor(json: JSONObject): this(json.optLong("timestamp"),
                    json.optString("name"),
                    json.optString("setupOID"),
                    json.optString("gatewayId"),
                    kotlin.run {
                        // A missing candidates key, or one whose value is not an array, gives an
                        // empty list rather than an error.
                        val array = json.optJSONArray("candidates")
                        if (array != null) (0 until array.length())
                            .mapNotNull {
                                // Candidates are built through their JSONObject constructor; none is kept if it is missing
                                try {
                                    val constructor =
                                        OpenDoorsDeviceCandidate::class.java.getConstructor(JSONObject::class.java)
                                    // Each index is read with optJSONObject, so an element that is
                                    // not a JSON object reaches the constructor as null.
                                    constructor.newInstance(
                                        array.optJSONObject(
                                            it
                                        )
                                    )
                                } catch (e: NoSuchMethodException) {
                                    null
                                }
                            }
                        else emptyList()
                    }
                    )
        }

        class Failed(timestamp: Long,
                     name: String,
                     setupOID: String,
                     val userId: String,
                     val failureType: String) : Discover(timestamp, name, setupOID) {
            constructor(json: JSONObject): this(json.optLong("timestamp"),
                    json.optString("name"),
                    json.optString("setupOID"),
                    json.optString("userId"),
                    json.optString("failureType")
                    )
        }
    }

    sealed class GenerateOAuthTokens(
        timestamp: Long,
        name: String,
        setupOID: String
    ): OpenDoorEvent(timestamp, name, setupOID) {

        class Completed(timestamp: Long,
                        name: String,
                        setupOID: String
                        ): GenerateOAuthTokens(timestamp, name, setupOID) {
            constructor(json: JSONObject): this(json.optLong("timestamp"),
                    json.optString("name"),
                    json.optString("setupOID")
                    )
        }

        class Failed(timestamp: Long,
                     name: String,
                     setupOID: String,
                     val failureType: String): GenerateOAuthTokens(timestamp, name, setupOID) {
            /**
             * failureType is an empty string when the key is absent, so callers cannot tell a
             * missing type from an empty one.
             */
            constructor(json: JSONObject): this(json.optLong("timestamp"),
                    json.optString("name"),
                    json.optString("setupOID"),
                    json.optString("failureType")
                    )
        }
    }
}
