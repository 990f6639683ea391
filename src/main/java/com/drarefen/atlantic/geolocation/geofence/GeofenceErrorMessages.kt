/*
 * Turns geofencing failures into fixed English messages. The exception overload extracts the
 * status code from an ApiException and passes it to the integer overload. That overload maps three
 * known codes to their own messages and returns a generic one for anything else.
 */
package com.drarefen.atlantic.geolocation.geofence

import android.content.Context
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.location.GeofenceStatusCodes

object GeofenceErrorMessages {

    /**
     * Returns the error string for a geofencing exception.
     */
    fun getErrorString(context: Context, e: Exception?): String {
        // A null exception, or any type other than ApiException, gets the generic message.
        return if (e is ApiException) {
            getErrorString(context, e.statusCode)
        } else {
            "Unknown geofence error"
        }
    }

    /**
     * Returns the error string for a geofencing error code.
     */
    fun getErrorString(context: Context, errorCode: Int): String {
        val resources = context.resources
        // Example: GEOFENCE_TOO_MANY_GEOFENCES returns "Too many geofences"; any code outside the
        // three listed returns the generic message.
        return when (errorCode) {
            GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE -> "Geofence not available"
            GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES -> "Too many geofences"
            GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS -> "Too many pending intents"
            else -> "Unknown geofence error"
        }
    }
}
