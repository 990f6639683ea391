/*
 * Models EnOcean gateway events as a sealed tree, with device stimulation and detection events at
 * the top and learn-mode events split into start outcomes, stop outcomes and a timeout. Every leaf
 * can be built from a JSONObject whose keys match its property names. The sealed intermediates let
 * a when branch on a whole group, such as any Learn.Start result, and still be exhaustive.
 */
package com.drarefen.epos.events

import org.json.JSONObject

/**
 * Every subtype carries the gateway id in addition to the base event's timestamp and name.
 */
sealed class EnOceanEvent(
    timestamp: Long,
    name: String,
    val gatewayId: String
) :
    Event(timestamp, name) {
    class BadDeviceStimulation(
        timestamp: Long,
        name: String,
        gatewayId: String
    ) : EnOceanEvent(timestamp, name, gatewayId) {
        constructor(json: JSONObject) : this(
            json.optLong("timestamp"),
            json.optString("name"),
            json.optString("gatewayId")
        )
    }

    /**
     * The found device is identified only by its address string; a missing key becomes an empty
     * string rather than an error.
     */
    class KnownDeviceFound(
        timestamp: Long,
        name: String,
        gatewayId: String,
        val address: String
    ) : EnOceanEvent(timestamp, name, gatewayId) {
        constructor(json: JSONObject) : this(
            json.optLong("timestamp"),
            json.optString("name"),
            json.optString("gatewayId"),
            json.optString("address")
        )
    }

    /**
     * Sealed and without a JSON constructor, so only its nested leaf classes are ever created;
     * Start and Stop each group a success and a failure variant.
     */
    sealed class Learn(
        timestamp: Long,
        name: String,
        gatewayId: String
    ) :
        EnOceanEvent(timestamp, name, gatewayId) {
        sealed class Start(
            timestamp: Long,
            name: String,
            gatewayId: String
        ) : Learn(timestamp, name, gatewayId) {
            class Started(
                timestamp: Long,
                name: String,
                gatewayId: String
            ) : Start(timestamp, name, gatewayId) {
                constructor(json: JSONObject) : this(
                    json.optLong("timestamp"),
                    json.optString("name"),
                    json.optString("gatewayId")
                )
            }

            /**
             * Shares the simple name Failed with Stop.Failed and DiscoverEvent.Failed, so outside
             * this scope it must be referenced as EnOceanEvent.Learn.Start.Failed.
             */
            class Failed(
                timestamp: Long,
                name: String,
                gatewayId: String,
                val failureType: String
            ) : Start(
                timestamp,
                name,
                gatewayId
            ) {
                constructor(json: JSONObject) : this(
                    json.optLong("timestamp"),
                    json.optString("name"),
                    json.optString("gatewayId"),
                    json.optString("failureType")
                )
            }
        }

        sealed class Stop(
            timestamp: Long,
            name: String,
            gatewayId: String
        ) : Learn(timestamp, name, gatewayId) {
            class Stopped(
                timestamp: Long,
                name: String,
                gatewayId: String
            ) : Stop(timestamp, name, gatewayId) {
                constructor(json: JSONObject) : this(
                    json.optLong("timestamp"),
                    json.optString("name"),
                    json.optString("gatewayId")
                )
            }

            /**
             * Same shape as Start.Failed but a separate type, so a when on Stop never matches a
             * start failure; failureType falls back to "" when absent.
             */
            class Failed(
                timestamp: Long,
                name: String,
                gatewayId: String,
                val failureType: String
            ) : Stop(
                timestamp,
                name,
                gatewayId
            ) {
                constructor(json: JSONObject) : this(
                    json.optLong("timestamp"),
                    json.optString("name"),
                    json.optString("gatewayId"),
                    json.optString("failureType")
                )
            }
        }

        /**
         * Sits directly under Learn, outside both Start and Stop, so code matching only those two
         * groups will not catch it.
         */
        class ModeTimeout(
            timestamp: Long,
            name: String,
            gatewayId: String
        ) : Learn(timestamp, name, gatewayId) {
            constructor(json: JSONObject) : this(
                json.optLong("timestamp"),
                json.optString("name"),
                json.optString("gatewayId")
            )
        }
    }

    /**
     * Holds a base address and telegram type as raw strings; neither is parsed or validated here.
     */
    class PartialProfileFound(
        timestamp: Long,
        name: String,
        gatewayId: String,
        val baseAddress: String,
        val telegramType: String
    ) : EnOceanEvent(timestamp, name, gatewayId) {
        constructor(json: JSONObject) : this(
            json.optLong("timestamp"),
            json.optString("name"),
            json.optString("gatewayId"),
            json.optString("baseAddress"),
            json.optString("telegramType")
        )
    }
}
