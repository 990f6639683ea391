/*
 * Models device lifecycle and state notifications as a closed hierarchy of DeviceEvent subtypes,
 * each of which can be built straight from a JSONObject. Every subtype forwards timestamp, name,
 * setupOID and deviceURL to the shared base, then reads its own extra keys with the lenient opt*
 * getters, so absent keys yield empty strings, zero or false instead of exceptions. StateChanged
 * passes its state array to the private parseStates helper, which builds DeviceState instances
 * reflectively, while StateHistoryResult wraps a nested object in DeviceStateHistory.
 */
package com.drarefen.epos.events

import com.drarefen.epos.models.DeviceState
import com.drarefen.epos.models.DeviceStateHistory
import java.lang.reflect.InvocationTargetException
import org.json.JSONArray
import org.json.JSONObject

/**
 * This is the common base for all device events. The supertype is written fully qualified because
 * this class declares its own nested class named Event, and the qualified name keeps the reference
 * on the package-level Event.
 */
sealed class DeviceEvent(
    timestamp: Long,
    name: String,
    open val setupOID: String,
    open val deviceUrl: String,
) : com.drarefen.epos.events.Event(timestamp, name) {

    class Available(
        timestamp: Long,
        name: String,
        setupOID: String,
        deviceUrl: String,
    ) : DeviceEvent(timestamp, name, setupOID, deviceUrl) {

        /**
         * The device address is read from the key deviceURL, spelled with a capital URL, into
         * deviceUrl; every JSON constructor in this hierarchy uses that same spelling.
         */
        constructor(json: JSONObject) : this(
            json.optLong("timestamp"),
            json.optString("name"),
            json.optString("setupOID"),
            json.optString("deviceURL"),
        )
    }

    class Created(
        timestamp: Long,
        name: String,
        setupOID: String,
        deviceUrl: String,
        val controllableName: String,
        val label: String,
        val placeOID: String,
        val metadata: String,
    ) : DeviceEvent(timestamp, name, setupOID, deviceUrl) {

        /**
         * Created and Updated read the identical set of keys, so one payload shape can populate
         * either type; a missing label or metadata comes through as an empty string.
         */
        constructor(json: JSONObject) : this(
            json.optLong("timestamp"),
            json.optString("name"),
            json.optString("setupOID"),
            json.optString("deviceURL"),
            json.optString("controllableName"),
            json.optString("label"),
            json.optString("placeOID"),
            json.optString("metadata")
        )
    }

    class DeletionFailed(
        timestamp: Long,
        name: String,
        setupOID: String,
        deviceUrl: String,
        val failureType: String,
    ) : DeviceEvent(timestamp, name, setupOID, deviceUrl) {

        /**
         * failureType stays as raw text, and an absent key gives an empty string, not null.
         */
        constructor(json: JSONObject) : this(
            json.optLong("timestamp"),
            json.optString("name"),
            json.optString("setupOID"),
            json.optString("deviceURL"),
            json.optString("failureType")
        )
    }

    class Disabled(
        timestamp: Long,
        name: String,
        setupOID: String,
        deviceUrl: String,
    ) : DeviceEvent(timestamp, name, setupOID, deviceUrl) {

        constructor(json: JSONObject) : this(
            json.optLong("timestamp"),
            json.optString("name"),
            json.optString("setupOID"),
            json.optString("deviceURL")
        )
    }

    /**
     * eventTime, type and subType fall back to 0 when absent or not convertible to an int, so a
     * real 0 cannot be told apart from a missing value.
     */
    class Event(
        timestamp: Long, name: String, setupOID: String, deviceUrl: String,
        val eventId: String, val eventTime: Int, val type: Int, val subType: Int,
    ) : DeviceEvent(timestamp, name, setupOID, deviceUrl) {

        constructor(json: JSONObject) : this(
            json.optLong("timestamp"),
            json.optString("name"),
            json.optString("setupOID"),
            json.optString("deviceURL"),
            json.optString("eventId"),
            json.optInt("eventTime"),
            json.optInt("type"),
            json.optInt("subType")
        )
    }

    class FirmwareUpdateCompleted(
        timestamp: Long,
        name: String,
        setupOID: String,
        deviceUrl: String,
    ) : DeviceEvent(timestamp, name, setupOID, deviceUrl) {

        constructor(json: JSONObject) : this(
            json.optLong("timestamp"),
            json.optString("name"),
            json.optString("setupOID"),
            json.optString("deviceURL")
        )
    }

    class Removed(
        timestamp: Long,
        name: String,
        setupOID: String,
        deviceUrl: String,
    ) : DeviceEvent(timestamp, name, setupOID, deviceUrl) {

        constructor(json: JSONObject) : this(
            json.optLong("timestamp"),
            json.optString("name"),
            json.optString("setupOID"),
            json.optString("deviceURL")
        )
    }

    class Shortcut(
        timestamp: Long,
        name: String,
        setupOID: String,
        deviceUrl: String,
        val shortcut: Boolean,
    ) : DeviceEvent(timestamp, name, setupOID, deviceUrl) {

        /**
         * optBoolean yields false when shortcut is missing, so an event without the key reads the
         * same as an explicit false.
         */
        constructor(json: JSONObject) : this(
            json.optLong("timestamp"),
            json.optString("name"),
            json.optString("setupOID"),
            json.optString("deviceURL"),
            json.optBoolean("shortcut"),
        )
    }

    class StateChanged(
        timestamp: Long,
        name: String,
        setupOID: String,
        deviceUrl: String,
        val states: List<DeviceState>,
    ) : DeviceEvent(timestamp, name, setupOID, deviceUrl) {

        /**
         * The declared exceptions come from the reflective DeviceState construction in
         * parseStates; only NoSuchMethodException is caught there, so the other three escape this
         * constructor.
         */
        @Throws(
            IllegalAccessException::class,
            InstantiationException::class,
            InvocationTargetException::class,
            NoSuchMethodException::class
        )
        constructor(json: JSONObject) : this(
            json.optLong("timestamp"),
            json.optString("name"),
            json.optString("setupOID"),
            json.optString("deviceURL"),
            json.optJSONArray("staticDeviceStateCondition").parseStates(),
        )
    }

    class StateHistoryResult(
        timestamp: Long,
        name: String,
        setupOID: String,
        deviceUrl: String,
        val stateHistory: DeviceStateHistory,
        val execId: String
    ) : DeviceEvent(timestamp, name, setupOID, deviceUrl) {

        @Throws(
            IllegalAccessException::class,
            InstantiationException::class,
            InvocationTargetException::class,
            NoSuchMethodException::class
        )
        /**
         * A missing or non-object deviceStateHistory is replaced by an empty JSONObject, so
         * DeviceStateHistory always receives a non-null argument.
         */
        constructor(json: JSONObject) : this(
            json.optLong("timestamp"),
            json.optString("name"),
            json.optString("setupOID"),
            json.optString("deviceURL"),
            DeviceStateHistory(json.optJSONObject("deviceStateHistory") ?: JSONObject()),
            json.optString("execId")
        )
    }

    class Unavailable(
        timestamp: Long,
        name: String,
        setupOID: String,
        deviceUrl: String,
    ) : DeviceEvent(timestamp, name, setupOID, deviceUrl) {

        constructor(json: JSONObject) : this(
            json.optLong("timestamp"),
            json.optString("name"),
            json.optString("setupOID"),
            json.optString("deviceURL")
        )
    }

    class Updated(
        timestamp: Long,
        name: String,
        setupOID: String,
        deviceUrl: String,
        val controllableName: String,
        val label: String,
        val placeOID: String,
        val metadata: String,
    ) : DeviceEvent(timestamp, name, setupOID, deviceUrl) {

        constructor(json: JSONObject) : this(
            json.optLong("timestamp"),
            json.optString("name"),
            json.optString("setupOID"),
            json.optString("deviceURL"),
            json.optString("controllableName"),
            json.optString("label"),
            json.optString("placeOID"),
            json.optString("metadata")
        )
    }
}

/**
 * Turns a possibly null JSON array into DeviceState objects in array order; for example, three
 * object entries give a three-element list.
 */
private fun JSONArray?.parseStates(): List<DeviceState> {
    // A StateChanged payload without the staticDeviceStateCondition array arrives here as null and
    // gets an empty list.
    if (this == null) {
        return listOf()
    }

    val states = mutableListOf<DeviceState>()

    for (index in 0 until this.length()) {
        // optJSONObject returns null for an entry that is not an object, and that null is still
        // passed to the DeviceState constructor below.
        val jsonObject: JSONObject? = this.optJSONObject(index)

        // The constructor is looked up again on each pass. If DeviceState has no public
        // constructor taking a JSONObject, the lookup fails the same way every time, every entry
        // is skipped and the result is empty, while exceptions raised inside the constructor
        // propagate to the caller.
        val state = try {
            // Try to instantiate a state from the json object
            DeviceState::class.java
                .getConstructor(JSONObject::class.java)
                .newInstance(jsonObject)
        } catch (ex: NoSuchMethodException) {
            // No JSON constructor available, skip this entry
            null
        }

        // Only successfully built states are added, so skipped entries leave no gap in the list.
        state?.let {
            states.add(it)
        }
    }

    return states
}
