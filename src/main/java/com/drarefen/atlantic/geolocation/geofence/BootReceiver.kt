/*
 * On receiving a broadcast, clears the stored added-geofence flag, initialises GeofenceManager
 * with the context, and re-registers its stored geofence list. Errors from the asynchronous add
 * are printed, and a SecurityException thrown synchronously is caught.
 */
package com.drarefen.atlantic.geolocation.geofence

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import fr.drarefen.core.LocalDataManager

class BootReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // Without a context, nothing is cleared or registered.
        if (context == null) return

        LocalDataManager.getInstance().removeKey(KEY_ADDED_GEOFENCE)
        GeofenceManager.getInstance().init(context)

        try {
            // Add geofences after reboot again
            GeofenceManager.getInstance().addGeofences(GeofenceManager.getInstance().getMyGeofenceList(), false)
                .subscribe({}, { it.printStackTrace() })
        } catch (securityException: SecurityException) {
            // Thrown when the app lacks the required location permission
            securityException.printStackTrace()
        }
    }
}
