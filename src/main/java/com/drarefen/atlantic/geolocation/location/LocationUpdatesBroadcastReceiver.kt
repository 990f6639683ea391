/*
 * Receives the location broadcasts sent through the PendingIntent in LocationUpdateManager and
 * logs every location in each delivered batch.
 */
package com.drarefen.atlantic.geolocation.location

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.google.android.gms.location.LocationResult

class LocationUpdatesBroadcastReceiver : BroadcastReceiver() {

    companion object {
        private const val TAG = "LUBroadcastReceiver"

        const val ACTION_PROCESS_UPDATES =
            "LocationUpdates"
    }

    override fun onReceive(context: Context, intent: Intent?) {
        intent?.let {
            // Broadcasts with any other action are ignored.
            if (it.action == ACTION_PROCESS_UPDATES) {
                // extractResult gives null when the intent carries no location result, in which
                // case nothing is logged.
                LocationResult.extractResult(it)?.let { locationResult ->
                    val locations = locationResult.locations
                    locations.forEach { location ->
                        Log.w(TAG, "$location")

                    }
                }
            }
        }
    }
}
