/*
 * Models each outcome of creating, updating, deleting or changing the mode of a setup trigger as
 * its own event type, and each type can be read from a JSON object. The sealed base holds the
 * identifiers that every outcome shares. Created and Updated add a trigger id, label, metadata and
 * mode, CreationFailed keeps only the id, ModeChanged adds the new mode, and the rest add nothing.
 * Each secondary constructor reads keys with the same names as its parameters, and a missing key
 * falls back to a default instead of throwing. The compiler knows every subclass, so a when that
 * covers them all needs no else branch.
 */
package com.drarefen.epos.events

import org.json.JSONObject

/**
 * Every outcome exposes these fields: the owning setup, the trigger's object id and its numeric
 * type. Timestamp and name pass straight to Event.
 */
sealed class SetupTriggerEvent(timestamp: Long, name: String, val setupOID: String, val setupTriggerOID: String, val setupTriggerType: Int) : Event(timestamp, name) {

    /**
     * A successful creation, carrying the trigger id with its label, metadata and mode.
     */
    class Created(timestamp: Long, name: String, setupOID: String, setupTriggerOID: String, setupTriggerType: Int, val setupTriggerId: String, val label: String, val metadata: String, val mode: Int) : SetupTriggerEvent(timestamp, name, setupOID, setupTriggerOID, setupTriggerType) {
        /**
         * Reads nine keys. optInt gives 0 for an absent setupTriggerType or mode, so a real 0
         * cannot be told apart from a missing value.
         */
        constructor(json: JSONObject) : this(
                timestamp = json.optLong("timestamp"),
                name = json.optString("name"),
                setupOID = json.optString("setupOID"),
                setupTriggerOID = json.optString("setupTriggerOID"),
                setupTriggerType = json.optInt("setupTriggerType"),
                setupTriggerId = json.optString("setupTriggerId"),
                label = json.optString("label"),
                metadata = json.optString("metadata"),
                mode = json.optInt("mode")
        )
    }

    /**
     * A failed creation, which still reports setupTriggerId, unlike the other failure types.
     */
    class CreationFailed(timestamp: Long, name: String, setupOID: String, setupTriggerOID: String, setupTriggerType: Int, val setupTriggerId: String) : SetupTriggerEvent(timestamp, name, setupOID, setupTriggerOID, setupTriggerType) {
        /**
         * Reads the same keys as Created, minus label, metadata and mode.
         */
        constructor(json: JSONObject) : this(
                timestamp = json.optLong("timestamp"),
                name = json.optString("name"),
                setupOID = json.optString("setupOID"),
                setupTriggerOID = json.optString("setupTriggerOID"),
                setupTriggerType = json.optInt("setupTriggerType"),
                setupTriggerId = json.optString("setupTriggerId")
        )
    }

    /**
     * Holds exactly the same fields as Created, so code that handles both must tell them apart by
     * type, not by shape.
     */
    class Updated(timestamp: Long, name: String, setupOID: String, setupTriggerOID: String, setupTriggerType: Int, val setupTriggerId: String, val label: String, val metadata: String, val mode: Int) : SetupTriggerEvent(timestamp, name, setupOID, setupTriggerOID, setupTriggerType) {
        /**
         * Uses the same key names as Created. A missing label or metadata becomes an empty string,
         * not null.
         */
        constructor(json: JSONObject) : this(
                timestamp = json.optLong("timestamp"),
                name = json.optString("name"),
                setupOID = json.optString("setupOID"),
                setupTriggerOID = json.optString("setupTriggerOID"),
                setupTriggerType = json.optInt("setupTriggerType"),
                setupTriggerId = json.optString("setupTriggerId"),
                label = json.optString("label"),
                metadata = json.optString("metadata"),
                mode = json.optInt("mode")
        )
    }

    /**
     * Carries only the shared base fields, as do Deleted, DeletionFailed and ModeChangeFailed.
     */
    class UpdateFailed(timestamp: Long, name: String, setupOID: String, setupTriggerOID: String, setupTriggerType: Int) : SetupTriggerEvent(timestamp, name, setupOID, setupTriggerOID, setupTriggerType) {
        /**
         * Reads just the five base keys, and any other keys in the JSON are ignored.
         */
        constructor(json: JSONObject) : this(
                timestamp = json.optLong("timestamp"),
                name = json.optString("name"),
                setupOID = json.optString("setupOID"),
                setupTriggerOID = json.optString("setupTriggerOID"),
                setupTriggerType = json.optInt("setupTriggerType")
        )
    }

    /**
     * A successful deletion reports no trigger id, label or mode, only the shared identifiers.
     */
    class Deleted(timestamp: Long, name: String, setupOID: String, setupTriggerOID: String, setupTriggerType: Int) : SetupTriggerEvent(timestamp, name, setupOID, setupTriggerOID, setupTriggerType) {
        constructor(json: JSONObject) : this(
                timestamp = json.optLong("timestamp"),
                name = json.optString("name"),
                setupOID = json.optString("setupOID"),
                setupTriggerOID = json.optString("setupTriggerOID"),
                setupTriggerType = json.optInt("setupTriggerType")
        )
    }

    /**
     * Built from JSON exactly like Deleted, so only the type records whether the deletion failed.
     */
    class DeletionFailed(timestamp: Long, name: String, setupOID: String, setupTriggerOID: String, setupTriggerType: Int) : SetupTriggerEvent(timestamp, name, setupOID, setupTriggerOID, setupTriggerType) {
        constructor(json: JSONObject) : this(
                timestamp = json.optLong("timestamp"),
                name = json.optString("name"),
                setupOID = json.optString("setupOID"),
                setupTriggerOID = json.optString("setupTriggerOID"),
                setupTriggerType = json.optInt("setupTriggerType")
        )
    }

    /**
     * Reports the trigger's new mode under the key newMode, which is separate from the mode key
     * read by Created and Updated.
     */
    class ModeChanged(timestamp: Long, name: String, setupOID: String, setupTriggerOID: String, setupTriggerType: Int, val newMode: Int) : SetupTriggerEvent(timestamp, name, setupOID, setupTriggerOID, setupTriggerType) {
        /**
         * newMode falls back to 0 when the key is missing or its value is not numeric.
         */
        constructor(json: JSONObject) : this(
                timestamp = json.optLong("timestamp"),
                name = json.optString("name"),
                setupOID = json.optString("setupOID"),
                setupTriggerOID = json.optString("setupTriggerOID"),
                setupTriggerType = json.optInt("setupTriggerType"),
                newMode = json.optInt("newMode")
        )
    }

    /**
     * Like UpdateFailed, this type keeps no record of the mode that was attempted.
     */
    class ModeChangeFailed(timestamp: Long, name: String, setupOID: String, setupTriggerOID: String, setupTriggerType: Int) : SetupTriggerEvent(timestamp, name, setupOID, setupTriggerOID, setupTriggerType) {
        constructor(json: JSONObject) : this(
                timestamp = json.optLong("timestamp"),
                name = json.optString("name"),
                setupOID = json.optString("setupOID"),
                setupTriggerOID = json.optString("setupTriggerOID"),
                setupTriggerType = json.optInt("setupTriggerType")
        )
    }

}
