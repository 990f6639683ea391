/*
 * Models thermostat setup events as a sealed class tree, where each concrete event can also be
 * built from a JSONObject through a secondary constructor. Those constructors read each key with
 * org.json opt* calls, so a missing key gives 0 for timestamp and webhookId and an empty string
 * for text fields, and no exception is thrown. SomfyEvent passes timestamp and name to Event, and
 * Thermostat adds setupOID. Nested sealed classes group the Completed, Failed and Success outcomes
 * of each step, so a when over one of them can be exhaustive. RegisterWebhook and DeleteWebhook
 * also lift deviceURL to the parent, so both of their outcomes expose it.
 */
package com.drarefen.epos.events

import com.drarefen.epos.models.ThermostatCandidate
import org.json.JSONObject

/**
 * Root of the tree; it adds no state of its own and hands timestamp and name straight to Event.
 */
sealed class SomfyEvent(timestamp: Long, `name`: String) : Event(timestamp, name) {

    /**
     * Every thermostat event carries setupOID, and each JSON constructor below reads it from the
     * "setupOID" key.
     */
    sealed class Thermostat(timestamp: Long, `name`: String,
                            val setupOID: String) : SomfyEvent(timestamp, name) {

        /**
         * Stands directly under Thermostat rather than in a Completed/Failed group; it records
         * which gateway failed and a failureType string.
         */
        class GatewayDiscoverFailed(timestamp: Long, `name`: String, setupOID: String,
                                    val gatewayId: String,
                                    val failureType: String) : Thermostat(timestamp, name, setupOID) {

            /**
             * Keys map one to one onto the primary constructor's parameters; for example, a JSON
             * object with no "gatewayId" key gives gatewayId = "".
             */
            constructor(json: JSONObject): this(
                json.optLong("timestamp"),
                json.optString("name"),
                json.optString("setupOID"),
                json.optString("gatewayId"),
                json.optString("failureType")
            )
        }

        /**
         * Groups the token-generation outcomes; only Failed adds a field, failureType.
         */
        sealed class GenerateOAuthTokens(timestamp: Long, `name`: String,
                                         setupOID: String) : Thermostat(timestamp, name, setupOID) {
            class Completed(timestamp: Long, `name`: String, setupOID: String)
                : GenerateOAuthTokens(timestamp, name, setupOID) {
                constructor(json: JSONObject): this(
                    json.optLong("timestamp"),
                    json.optString("name"),
                    json.optString("setupOID")
                )
            }

            class Failed(timestamp: Long, `name`: String, setupOID: String,
                         val failureType: String) : GenerateOAuthTokens(timestamp, name, setupOID) {
                constructor(json: JSONObject): this(
                    json.optLong("timestamp"),
                    json.optString("name"),
                    json.optString("setupOID"),
                    json.optString("failureType")
                )
            }
        }

        /**
         * Holds one thermostat's id and label, unlike CandidatesDiscovered, which holds a list.
         */
        class Discovered(timestamp: Long, `name`: String, setupOID: String,
                         val thermostatId: String,
                         val thermostatLabel: String) : Thermostat(timestamp, name, setupOID) {

            constructor(json: JSONObject): this(
                json.optLong("timestamp"),
                json.optString("name"),
                json.optString("setupOID"),
                json.optString("thermostatId"),
                json.optString("thermostatLabel")
            )
        }

        /**
         * Groups the outcomes of the discovery step under one sealed parent, so a handler can
         * match Discover and then branch on Completed or Failed.
         */
        sealed class Discover(timestamp: Long, `name`: String,
                              setupOID: String): Thermostat(timestamp, name, setupOID) {
            class Completed(timestamp: Long, `name`: String,
                            setupOID: String): Discover(timestamp, name, setupOID) {

                constructor(json: JSONObject): this(
                    json.optLong("timestamp"),
                    json.optString("name"),
                    json.optString("setupOID")
                )
            }

            class Failed(timestamp: Long, `name`: String, setupOID: String,
                         val failureType: String): Discover(timestamp, name, setupOID) {

                constructor(json: JSONObject): this(
                    json.optLong("timestamp"),
                    json.optString("name"),
                    json.optString("setupOID"),
                    json.optString("failureType")
                )
            }
        }

        /**
         * Carries the parsed "candidates" array as a read-only list of ThermostatCandidate.
         */
        class CandidatesDiscovered(timestamp: Long, `name`: String, setupOID: String,
                                   val candidates: List<ThermostatCandidate>) : Thermostat(timestamp, name, setupOID) {

            constructor(json: JSONObject): this(
                json.optLong("timestamp"),
                json.optString("name"),
                json.optString("setupOID"),
                json.optJSONArray("candidates").let {
                    // Starts empty, so a missing "candidates" key or one that is not an array
                    // gives an empty list, because optJSONArray then returns null and the loop is
                    // skipped.
                    val list: MutableList<ThermostatCandidate> = mutableListOf()
                    if (it != null) {
                        for (i in 0 until it.length()) {
                            // optJSONObject returns null when the element at i is not a JSON
                            // object, and that null is passed on to the constructor call below.
                            val jsonCandidate = it.optJSONObject(i)
                            val candidate = try {
                                // Looks up, by reflection, a public ThermostatCandidate
                                // constructor that takes a JSONObject; if none exists,
                                // NoSuchMethodException yields null for every element and the list
                                // stays empty, while any other exception from the call propagates
                                // out.
                                ThermostatCandidate::class.java
                                    .getConstructor(JSONObject::class.java)
                                    .newInstance(jsonCandidate)
                            } catch (ex: NoSuchMethodException) {
                                null
                            }
                            // Adds only non-null results, so the list can be shorter than the JSON
                            // array.
                            candidate?.let { list.add(candidate) }
                        }
                    }
                    // toList gives a List rather than the MutableList built above.
                    list.toList()
                }
            )
        }

        /**
         * Groups the outcomes of the candidate-discovery step; Failed adds failureType and
         * Completed adds nothing.
         */
        sealed class DiscoverCandidates(timestamp: Long, `name`: String, setupOID: String)
            : Thermostat(timestamp, name, setupOID) {
            class Completed(timestamp: Long, `name`: String, setupOID: String) : DiscoverCandidates(timestamp, name, setupOID) {
                constructor(json: JSONObject): this(
                    json.optLong("timestamp"),
                    json.optString("name"),
                    json.optString("setupOID")
                )
            }

            class Failed(timestamp: Long, `name`: String, setupOID: String,
                         val failureType: String) : DiscoverCandidates(timestamp, name, setupOID) {

                constructor(json: JSONObject): this(
                    json.optLong("timestamp"),
                    json.optString("name"),
                    json.optString("setupOID"),
                    json.optString("failureType")
                )
            }
        }

        /**
         * Same Completed/Failed split for the current-tokens step; only Failed carries
         * failureType.
         */
        sealed class CurrentTokens(timestamp: Long, `name`: String, setupOID: String)
            : Thermostat(timestamp, name, setupOID) {
            class Failed(timestamp: Long, `name`: String, setupOID: String,
                         val failureType: String) : CurrentTokens(timestamp, name, setupOID) {

                constructor(json: JSONObject): this(
                    json.optLong("timestamp"),
                    json.optString("name"),
                    json.optString("setupOID"),
                    json.optString("failureType")
                )
            }

            class Completed(timestamp: Long, `name`: String, setupOID: String)
                : CurrentTokens(timestamp, name, setupOID) {
                constructor(json: JSONObject): this(
                    json.optLong("timestamp"),
                    json.optString("name"),
                    json.optString("setupOID")
                )
            }
        }

        /**
         * deviceURL sits on the sealed parent, so Failed and Success both read it from "deviceURL"
         * and pass it up.
         */
        sealed class RegisterWebhook(timestamp: Long, `name`: String, setupOID: String,
                                     val deviceURL: String)
            : Thermostat(timestamp, name, setupOID) {
            class Failed(timestamp: Long, `name`: String, setupOID: String,
                         deviceURL: String,
                         val failureType: String) : RegisterWebhook(timestamp, name, setupOID, deviceURL) {

                constructor(json: JSONObject): this(
                    json.optLong("timestamp"),
                    json.optString("name"),
                    json.optString("setupOID"),
                    json.optString("deviceURL"),
                    json.optString("failureType")
                )
            }

            /**
             * Carries no extra field beyond those from RegisterWebhook.
             */
            class Success(timestamp: Long, `name`: String, setupOID: String,
                          deviceURL: String): RegisterWebhook(timestamp, name, setupOID, deviceURL) {
                constructor(json: JSONObject): this(
                    json.optLong("timestamp"),
                    json.optString("name"),
                    json.optString("setupOID"),
                    json.optString("deviceURL")
                )
            }
        }

        /**
         * Mirrors RegisterWebhook, with deviceURL held on the parent for both outcomes.
         */
        sealed class DeleteWebhook(timestamp: Long, `name`: String, setupOID: String,
                                   val deviceURL: String) : Thermostat(timestamp, name, setupOID) {
            /**
             * webhookId is an Int read with optInt, so it is 0 when the key is absent.
             */
            class Success(timestamp: Long, `name`: String, setupOID: String,
                          deviceURL: String, val webhookId: Int) : DeleteWebhook(timestamp, name, setupOID, deviceURL) {

                constructor(json: JSONObject): this(
                    json.optLong("timestamp"),
                    json.optString("name"),
                    json.optString("setupOID"),
                    json.optString("deviceURL"),
                    json.optInt("webhookId")
                )
            }

            /**
             * Failed pairs the deviceURL with a failureType string, with both defaulting to ""
             * when their keys are missing.
             */
            class Failed(timestamp: Long, `name`: String, setupOID: String,
                         deviceURL: String, val failureType: String) :
                DeleteWebhook(timestamp, name, setupOID, deviceURL) {
                constructor(json: JSONObject): this(
                    json.optLong("timestamp"),
                    json.optString("name"),
                    json.optString("setupOID"),
                    json.optString("deviceURL"),
                    json.optString("failureType")
                )
            }
        }
    }
}
