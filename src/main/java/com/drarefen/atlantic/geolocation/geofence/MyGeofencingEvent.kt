/*
 * Holds a geofence event as plain mutable fields that can round-trip through JSON. One secondary
 * constructor copies a Play services GeofencingEvent and assigns a random UUID. The other rebuilds
 * an instance from a JSONObject, and its keys must match the ones toJSONObject writes. The
 * location is stored as a nested object, with its provider under "keyProvider".
 */
package com.drarefen.atlantic.geolocation.geofence

import android.location.Location

import com.google.android.gms.location.GeofencingEvent

import java.util.UUID

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class MyGeofencingEvent(
    var id: String,
    var errorCode: Int,
    var location: Location,
    var geofenceTransition: Int,
    var triggeringGeofencesIds: MutableList<String>,
    var locationUpdatesEnabled: Boolean
) {
    constructor(
        geofencingEvent: GeofencingEvent,
        locationUpdatesEnabled: Boolean
    ) :
            this(
                id = UUID.randomUUID().toString(),
                errorCode = geofencingEvent.errorCode,
                location = geofencingEvent.triggeringLocation,
                geofenceTransition = geofencingEvent.geofenceTransition,
                triggeringGeofencesIds = geofencingEvent.triggeringGeofences.map { it.requestId }
                    .toMutableList(),
                locationUpdatesEnabled = locationUpdatesEnabled
            )

    /**
     * The JSON must contain a "location" object and a "triggeringGeofencesIds" array; other
     * missing keys fall back to optX defaults, such as an empty id, 0 and false.
     */
    constructor(obj: JSONObject) :
            this(
                id = obj.optString("id"),
                errorCode = obj.optInt("errorCode"),
                location = obj.optJSONObject("location").let {
                    Location(it.optString("keyProvider")).apply {
                        latitude = it.optDouble("latitude")
                        longitude = it.optDouble("longitude")
                        // Accuracy and speed default to 0.0 when absent, while a missing latitude
                        // or longitude becomes NaN.
                        accuracy = it.optDouble("accuracy", 0.0).toFloat()
                        time = it.optLong("time")
                        speed = it.optDouble("speed", 0.0).toFloat()
                    }
                },
                geofenceTransition = obj.optInt("geofenceTransition"),
                triggeringGeofencesIds = obj.optJSONArray("triggeringGeofencesIds")
                    .let { triggeringGeofencesIds ->
                        MutableList(triggeringGeofencesIds.length()) {
                            // Each array element must be a String, because any other type makes
                            // this cast throw.
                            triggeringGeofencesIds.get(it) as String
                        }
                    },
                locationUpdatesEnabled = obj.optBoolean("locationUpdatesEnabled")
            )

    /**
     * Only latitude, longitude, accuracy, time, provider and speed of the location are written, so
     * other Location fields do not survive a round trip.
     */
    fun toJSONObject(): JSONObject {
        val json = JSONObject()
        try {
            json.put("id", id)
            json.put("errorCode", errorCode)
            json.put("location", JSONObject().apply {
                put("latitude", location.latitude)
                put("longitude", location.longitude)
                put("accuracy", location.accuracy)
                put("time", location.time)
                put("keyProvider", location.provider)
                put("speed", location.speed)
            })
            json.put("geofenceTransition", geofenceTransition)
            json.put("triggeringGeofencesIds", JSONArray(triggeringGeofencesIds))
            json.put("locationUpdatesEnabled", locationUpdatesEnabled)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return json
    }
}
