package com.drarefen.atlantic.geolocation.geofence

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Target of GeofenceManager's PendingIntent: hands each geofence transition to
 * GeofenceTransitionsJobIntentService, which handles it off the main thread.
 */
class GeofenceBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        GeofenceTransitionsJobIntentService.enqueueWork(context, intent)
    }
}
