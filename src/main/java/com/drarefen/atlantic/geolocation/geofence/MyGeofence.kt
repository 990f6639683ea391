package com.drarefen.atlantic.geolocation.geofence

import fr.drarefen.core.LocalDataManager
import org.json.JSONException
import org.json.JSONObject

/**
 * Geofence kept in the encrypted preferences (key "keyGeofences") and registered with Play
 * Services by GeofenceManager. The id reads "gatewayId|uuid"; a geofence watches either its entry
 * or its exit. toJSONObject and the JSONObject constructor use the same keys.
 */
data class MyGeofence(
    var id: String,
    var latitude: Double,
    var longitude: Double,
    var radius: Float,
    var isEnterTransition: Boolean
) : LocalDataManager.PreferenceObject {

    /**
     * [radius] in whole metres.
     */
    constructor(
        id: String,
        latitude: Double,
        longitude: Double,
        radius: Int,
        isEnterTransition: Boolean
    ) : this(id, latitude, longitude, radius.toFloat(), isEnterTransition)

    /**
     * Missing fields take the opt defaults: "" for id, NaN for coordinates, 0 for the radius,
     * false for the transition.
     */
    constructor(obj: JSONObject) :
            this(
                id = obj.optString(KEY_ID),
                latitude = obj.optDouble(KEY_LATITUDE),
                longitude = obj.optDouble(KEY_LONGITUDE),
                radius = obj.optDouble(KEY_RADIUS, 0.0).toFloat(),
                isEnterTransition = obj.optBoolean(KEY_ENTER_TRANSITION)
            )

    override fun toJSONObject(): JSONObject {
        val json = JSONObject()
        // put rejects NaN or infinite numbers. On that failure the trace is printed and the object
        // is returned with only the keys written before it.
        try {
            json.put(KEY_ID, id)
            json.put(KEY_LATITUDE, latitude)
            json.put(KEY_LONGITUDE, longitude)
            json.put(KEY_RADIUS, radius.toDouble())
            json.put(KEY_ENTER_TRANSITION, isEnterTransition)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return json
    }
}
