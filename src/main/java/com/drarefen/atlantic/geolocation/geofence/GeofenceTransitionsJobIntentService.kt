/*
 * Runs geofence transition handling as background work: enqueueWork schedules an intent under this
 * class's fixed job id, and onHandleWork decodes it into a GeofencingEvent. Errors are logged and
 * end the work before any transition is read. Enter and exit transitions are wrapped in a
 * MyGeofencingEvent with location updates disabled, handed to NotificationSoapManager, and
 * summarised in a log line built by getGeofenceTransitionDetails. Dwell and any other transition
 * are only logged.
 */
package com.drarefen.atlantic.geolocation.geofence

import android.content.Context
import android.content.Intent
import android.util.Log

import androidx.core.app.JobIntentService

import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingEvent
import com.drarefen.atlantic.middleware.manager.notification.NotificationSoapManager

class GeofenceTransitionsJobIntentService : JobIntentService() {
    companion object {

        /**
         * JobIntentService expects the same job id on every enqueue for a given service class, so
         * this constant must stay fixed.
         */
        private const val JOB_ID = 573

        private const val TAG = "GeofenceTransitionsIS"

        fun enqueueWork(context: Context, intent: Intent) {
            enqueueWork(context, GeofenceTransitionsJobIntentService::class.java, JOB_ID, intent)
        }
    }

    override fun onHandleWork(intent: Intent) {
        val geofencingEvent = GeofencingEvent.fromIntent(intent)

        // An errored event carries no usable transition or geofences, so handling stops after
        // logging the readable message.
        if (geofencingEvent.hasError()) {
            val errorMessage = GeofenceErrorMessages.getErrorString(this, geofencingEvent.errorCode)
            Log.e(TAG, errorMessage)
            return
        }

        val geofenceTransition = geofencingEvent.geofenceTransition

        when (geofenceTransition) {
            Geofence.GEOFENCE_TRANSITION_ENTER,
            Geofence.GEOFENCE_TRANSITION_EXIT -> {
                val triggeringGeofences = geofencingEvent.triggeringGeofences

                val geofenceTransitionDetails = getGeofenceTransitionDetails(
                    geofenceTransition,
                    triggeringGeofences
                )
                // The forwarded event is built from the raw GeofencingEvent rather than the
                // details string, and each call gets a fresh random id.
                NotificationSoapManager.getInstance().processGeolocChange(
                    MyGeofencingEvent(
                        geofencingEvent = geofencingEvent,
                        locationUpdatesEnabled = false,
                    )
                )
                Log.i(TAG, geofenceTransitionDetails)
            }
            Geofence.GEOFENCE_TRANSITION_DWELL -> {
                Log.e(TAG, "DWELL")
            }
            else -> Log.e(TAG, "Geofence transition $geofenceTransition")
        }
    }

    /**
     * For an enter transition triggered by geofences with request ids "home" and "work", this
     * returns "Entered: home,work"; an empty list gives "Entered: ".
     */
    private fun getGeofenceTransitionDetails(
        geofenceTransition: Int,
        triggeringGeofences: List<Geofence>
    ): String {

        val transitionString = getTransitionString(geofenceTransition)

        val triggeringGeofencesIdsList = mutableListOf<String>()

        for (geofence in triggeringGeofences) {
            triggeringGeofencesIdsList.addAll(
                listOf(geofence.requestId)
            )
        }

        val triggeringGeofencesIdsString = triggeringGeofencesIdsList.joinToString(",")

        return "$transitionString: $triggeringGeofencesIdsString"
    }

    private fun getTransitionString(transitionType: Int): String {
        // Only enter and exit are passed in from onHandleWork, so the fallback label is not
        // reached from that path.
        return when (transitionType) {
            Geofence.GEOFENCE_TRANSITION_ENTER -> "Entered"
            Geofence.GEOFENCE_TRANSITION_EXIT -> "Exited"
            else -> "Unknown geofence transition"
        }
    }
}
