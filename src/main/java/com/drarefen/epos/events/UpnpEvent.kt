/*
 * Turns UPnP device notifications held as JSON objects into typed events. Each subclass of the
 * sealed UpnpEvent passes timestamp and name to Event, keeps setupOID and deviceURL, and adds its
 * own payload fields. Each secondary constructor reads every field from one JSONObject with the
 * org.json opt getters, so a missing key gives that getter's default instead of throwing. Because
 * the hierarchy is sealed, a `when` over UpnpEvent can cover every subclass without an else
 * branch. Favourite and playlist arrays are turned into model objects by calling their JSONObject
 * constructors through reflection.
 */
package com.drarefen.epos.events

import com.drarefen.epos.extension.asStringList
import com.drarefen.epos.models.MediaRendererFavourite
import com.drarefen.epos.models.PlayList
import org.json.JSONObject

/**
 * Sealed events for UPnP devices.
 */
sealed class UpnpEvent(timestamp: Long, name: String, val setupOID: String, val deviceURL: String) :
    Event(timestamp, name) {

    /**
     * Carries the device's current actions as a list of strings.
     */
    class ControlCurrentActions(
        timestamp: Long, name: String, setupOID: String, deviceURL: String,
        val currentActions: List<String>
    ) : UpnpEvent(timestamp, name, setupOID, deviceURL) {
        /**
         * The array read under "currentActions" may be null when the key is absent, and
         * asStringList is called on it as returned.
         */
        constructor(json: JSONObject) : this(
            timestamp = json.optLong("timestamp"),
            name = json.optString("name"),
            setupOID = json.optString("setupOID"),
            deviceURL = json.optString("deviceURL"),

            currentActions = json.optJSONArray("currentActions").asStringList()
        )
    }

    /**
     * Has the same shape as ControlMuteStatus, but is a separate type so handlers can tell group
     * mute from single-device mute.
     */
    class ControlGroupMuteStatus(
        timestamp: Long, name: String, setupOID: String, deviceURL: String,
        val mute: Boolean
    ) : UpnpEvent(timestamp, name, setupOID, deviceURL) {
        /**
         * When "mute" is missing or not a boolean, optBoolean gives false, so a malformed event
         * reads as unmuted.
         */
        constructor(json: JSONObject) : this(
            timestamp = json.optLong("timestamp"),
            name = json.optString("name"),
            setupOID = json.optString("setupOID"),
            deviceURL = json.optString("deviceURL"),

            mute = json.optBoolean("mute")
        )
    }

    /**
     * The volume is kept as text, exactly as optString returns it, and is not converted to a
     * number.
     */
    class ControlGroupVolume(
        timestamp: Long, name: String, setupOID: String, deviceURL: String,
        val volume: String
    ) : UpnpEvent(timestamp, name, setupOID, deviceURL) {
        constructor(json: JSONObject) : this(
            timestamp = json.optLong("timestamp"),
            name = json.optString("name"),
            setupOID = json.optString("setupOID"),
            deviceURL = json.optString("deviceURL"),

            volume = json.optString("volume")
        )
    }

    /**
     * A missing or non-numeric "numberOfTracks" becomes 0 through optInt, which cannot be told
     * apart from a real count of zero.
     */
    class ControlMediaInfo(
        timestamp: Long, name: String, setupOID: String, deviceURL: String,
        val title: String,
        val numberOfTracks: Int,
        val playMedium: String,
        val currentURI: String
    ) : UpnpEvent(timestamp, name, setupOID, deviceURL) {
        constructor(json: JSONObject) : this(
            timestamp = json.optLong("timestamp"),
            name = json.optString("name"),
            setupOID = json.optString("setupOID"),
            deviceURL = json.optString("deviceURL"),

            title = json.optString("title"),
            numberOfTracks = json.optInt("numberOfTracks"),
            playMedium = json.optString("playMedium"),
            currentURI = json.optString("currentURI")
        )
    }

    /**
     * Has the same fields as ControlGroupMuteStatus, but applies to a single renderer.
     */
    class ControlMuteStatus(
        timestamp: Long, name: String, setupOID: String, deviceURL: String,
        val mute: Boolean
    ) : UpnpEvent(timestamp, name, setupOID, deviceURL) {
        constructor(json: JSONObject) : this(
            timestamp = json.optLong("timestamp"),
            name = json.optString("name"),
            setupOID = json.optString("setupOID"),
            deviceURL = json.optString("deviceURL"),

            mute = json.optBoolean("mute")
        )
    }

    /**
     * Holds the playing track's metadata; duration and real time stay strings, so any time parsing
     * happens in the code that uses them.
     */
    class ControlPositionInfo(

        timestamp: Long, name: String, setupOID: String, deviceURL: String,
        val trackDuration: String,
        val trackURI: String,
        val trackNumber: Int,
        val trackRealTime: String,
        val title: String,
        val albumArtURI: String,
        val creator: String,
        val album: String,
        val streamContent: String
    ) : UpnpEvent(timestamp, name, setupOID, deviceURL) {
        /**
         * Each of the nine payload keys is read on its own, so one missing key leaves only that
         * field at its default.
         */
        constructor(json: JSONObject) : this(
            timestamp = json.optLong("timestamp"),
            name = json.optString("name"),
            setupOID = json.optString("setupOID"),
            deviceURL = json.optString("deviceURL"),

            trackDuration = json.optString("trackDuration"),
            trackURI = json.optString("trackURI"),
            trackNumber = json.optInt("trackNumber"),
            trackRealTime = json.optString("trackRealTime"),
            title = json.optString("title"),
            albumArtURI = json.optString("albumArtURI"),
            creator = json.optString("creator"),
            album = json.optString("album"),
            streamContent = json.optString("streamContent")
        )
    }

    class ControlSonosFavorites(
        timestamp: Long,
        name: String,
        setupOID: String,
        deviceURL: String,

        val favorites: List<MediaRendererFavourite>
    ) : UpnpEvent(timestamp, name, setupOID, deviceURL) {
        /**
         * If there is no "favorites" array, the elvis operator gives an empty list instead of
         * null.
         */
        constructor(json: JSONObject) : this(
            timestamp = json.optLong("timestamp"),
            name = json.optString("name"),
            setupOID = json.optString("setupOID"),
            deviceURL = json.optString("deviceURL"),

            favorites = json.optJSONArray("favorites")
                ?.let { array ->
                    (0 until array.length())
                        .mapNotNull { i ->
                            try {
                                // Looks up the public constructor of MediaRendererFavourite that
                                // takes a JSONObject and calls it with element i. For an element
                                // that is not an object, optJSONObject passes null to that
                                // constructor.
                                MediaRendererFavourite::class.java.getConstructor(JSONObject::class.java)
                                    .newInstance(array.optJSONObject(i))
                            } catch (e: NoSuchMethodException) {
                                // If that constructor does not exist, every element maps to null
                                // and mapNotNull drops it, so the list ends up empty. This catch
                                // handles only NoSuchMethodException.
                                null
                            }
                        }
                } ?: emptyList()
        )
    }

    class ControlSonosPlayList(

        timestamp: Long,
        name: String,
        setupOID: String,
        deviceURL: String,

        val playLists: List<PlayList>
    ) : UpnpEvent(timestamp, name, setupOID, deviceURL) {
        /**
         * Works the same way as the favourites decoding: a missing "playLists" array gives an
         * empty list.
         */
        constructor(json: JSONObject) : this(
            timestamp = json.optLong("timestamp"),
            name = json.optString("name"),
            setupOID = json.optString("setupOID"),
            deviceURL = json.optString("deviceURL"),

            playLists = json.optJSONArray("playLists")
                ?.let { array ->
                    (0 until array.length())
                        .mapNotNull { i ->
                            try {
                                // Builds each PlayList through its JSONObject constructor, found
                                // by reflection for every element in turn.
                                PlayList::class.java.getConstructor(JSONObject::class.java)
                                    .newInstance(array.optJSONObject(i))
                            } catch (e: NoSuchMethodException) {
                                // A missing constructor makes each element null, and mapNotNull
                                // then removes it.
                                null
                            }
                        }
                } ?: emptyList()
        )
    }

    /**
     * The transport state stays the raw string from the JSON, with no mapping to a fixed set of
     * values.
     */
    class ControlTransportInfo(
        timestamp: Long, name: String, setupOID: String, deviceURL: String,
        val currentTransportState: String
    ) : UpnpEvent(timestamp, name, setupOID, deviceURL) {
        constructor(json: JSONObject) : this(
            timestamp = json.optLong("timestamp"),
            name = json.optString("name"),
            setupOID = json.optString("setupOID"),
            deviceURL = json.optString("deviceURL"),

            currentTransportState = json.optString("currentTransportState")
        )
    }

    /**
     * Has the same shape as ControlGroupVolume, but holds the volume of a single renderer.
     */
    class ControlVolume(
        timestamp: Long, name: String, setupOID: String, deviceURL: String,
        val volume: String
    ) : UpnpEvent(timestamp, name, setupOID, deviceURL) {
        /**
         * The volume is a string, so comparing or adjusting it needs parsing by the caller.
         */
        constructor(json: JSONObject) : this(
            timestamp = json.optLong("timestamp"),
            name = json.optString("name"),
            setupOID = json.optString("setupOID"),
            deviceURL = json.optString("deviceURL"),

            volume = json.optString("volume")
        )
    }
}
