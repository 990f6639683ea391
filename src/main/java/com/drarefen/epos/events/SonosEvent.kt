/*
 * Turns JSON payloads about Sonos players into typed events under the sealed SonosEvent hierarchy.
 * Each nested class has a secondary constructor that reads fixed keys with org.json opt getters,
 * so missing keys become empty strings, zero or false instead of throwing. Favorites go through
 * the private parseFavorites helper, which builds SonosFavorite instances reflectively from each
 * array element.
 */
package com.drarefen.epos.events

import com.drarefen.epos.extension.asStringList
import com.drarefen.epos.models.SonosFavorite
import com.drarefen.epos.models.SonosStatus
import org.json.JSONArray
import org.json.JSONObject

/**
 * Builds favorites by looking up a SonosFavorite(JSONObject) constructor through reflection for
 * each index and invoking it on that element; only NoSuchMethodException is caught, so other
 * reflective failures, such as an exception thrown inside the constructor, propagate to the
 * caller.
 */
private fun parseFavorites(array: JSONArray?): List<SonosFavorite> {
    // optJSONArray gives null when the favorites key is missing or not an array, and that case
    // yields an empty list.
    if (array == null) return emptyList()
    return buildList {
        for (i in 0 until array.length()) {
            // Entries are skipped only when SonosFavorite has no JSONObject constructor
            val favorite = try {
                // optJSONObject returns null for an element that is not an object, and that null
                // is passed to the constructor as it is.
                SonosFavorite::class.java.getConstructor(JSONObject::class.java)
                    .newInstance(array.optJSONObject(i))
            } catch (e: NoSuchMethodException) {
                null
            }
            if (favorite != null) add(favorite)
        }
    }
}

sealed class SonosEvent(
    timestamp: Long,
    name: String
) : Event(timestamp, name) {

    /**
     * A detailed playback status is available
     */
    class GetPlaybackStatus(
        timestamp: Long,
        name: String,
        val setupOID: String,
        val deviceURL: String,
        val status: SonosStatus
    ) : SonosEvent(timestamp, name) {
        /**
         * Missing keys fall back to org.json defaults: 0 for timestamp and empty strings
         * elsewhere; the status object is handed to SonosStatus even when absent, as null.
         */
        constructor(json: JSONObject) : this(
            json.optLong("timestamp"),
            json.optString("name"),
            json.optString("setupOID"),
            json.optString("deviceURL"),
            SonosStatus(json.optJSONObject("status"))
        )

    }

    /**
     * A detailed player volume info is available
     */
    class GetVolume(
        timestamp: Long,
        name: String,
        val setupOID: String,
        val volume: Int,
        val muted: Boolean,
        val fixed: Boolean
    ) : SonosEvent(timestamp, name) {
        /**
         * An absent volume reads as 0 and absent muted or fixed flags as false, so a payload
         * without them looks like an unmuted, non-fixed player at zero volume.
         */
        constructor(json: JSONObject) : this(
            json.optLong("timestamp"),
            json.optString("name"),
            json.optString("setupOID"),
            json.optInt("volume"),
            json.optBoolean("muted"),
            json.optBoolean("fixed")
        )

    }

    /**
     * The player network topology has been changed
     */
    class TopologyChanged(
        timestamp: Long,
        name: String,
        val setupOID: String,
        val actionGroupOIDsToUpdate: List<String>
    ) : SonosEvent(timestamp, name) {
        /**
         * The OID array goes through asStringList; optJSONArray gives null when the key is missing
         * or not an array.
         */
        constructor(json: JSONObject) : this(
            json.optLong("timestamp"),
            json.optString("name"),
            json.optString("setupOID"),
            json.optJSONArray("actionGroupOIDsToUpdate").asStringList()
        )

    }

    /**
     * Notify about the switching of metadata on the player
     */
    class PlaybackMetadataChanged(
        timestamp: Long,
        name: String,
        val setupOID: String,
        val deviceURL: String
    ) : SonosEvent(timestamp, name) {
        constructor(json: JSONObject) : this(
            json.optLong("timestamp"),
            json.optString("name"),
            json.optString("setupOID"),
            json.optString("deviceURL")
        )

    }

    /**
     * A request to a player to get its current network topology has failed
     */
    class GetTopologyFailed(
        timestamp: Long,
        name: String,
        val setupOID: String,
        val deviceURL: String,
        val failureType: String
    ) : SonosEvent(timestamp, name) {
        constructor(json: JSONObject) : this(
            json.optLong("timestamp"),
            json.optString("name"),
            json.optString("setupOID"),
            json.optString("deviceURL"),
            json.optString("failureType")
        )

    }

    /**
     * A request to a player to get its current network topology has succeeded
     */
    class GetTopologySuccess(
        timestamp: Long,
        name: String,
        val setupOID: String,
        val deviceURL: String
    ) : SonosEvent(timestamp, name) {
        constructor(json: JSONObject) : this(
            json.optLong("timestamp"),
            json.optString("name"),
            json.optString("setupOID"),
            json.optString("deviceURL")
        )

    }

    /**
     * An event containing Sonos favorites
     */
    class GetFavorites(
        timestamp: Long,
        name: String,
        val gatewayId: String,
        val favorites: List<SonosFavorite>
    ) : Event(timestamp, name) {
        /**
         * Extends Event directly rather than SonosEvent, so it sits outside the sealed SonosEvent
         * subtypes and is keyed by gatewayId instead of setupOID.
         */
        constructor(json: JSONObject) : this(
            json.optLong("timestamp"),
            json.optString("name"),
            json.optString("gatewayId"),
            parseFavorites(json.optJSONArray("favorites"))
        )
    }
}
