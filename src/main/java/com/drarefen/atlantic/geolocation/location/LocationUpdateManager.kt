/*
 * Runs the app's location tracking through the fused location provider in two ways: background
 * updates delivered as broadcasts through a PendingIntent, and a one-shot Rx Single for the
 * current position. init stores the context and client, then starts or stops background updates
 * depending on the geofencing state. The context must be set, by init or startLocationUpdates,
 * before the PendingIntent is first read. getCurrentLocation tries the cached last location and
 * falls back to requestSingleUpdate.
 */
package com.drarefen.atlantic.geolocation.location

import android.annotation.TargetApi
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Looper
import android.provider.Settings
import android.util.Log
import androidx.appcompat.app.AlertDialog
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.drarefen.atlantic.R
import com.drarefen.atlantic.geolocation.geofence.GeofenceManager
import io.reactivex.Single

class LocationUpdateManager {
    companion object {
        private const val TAG = "LocationUpdateManager"

        /**
         * Renaming the property getter keeps it from clashing with the explicit getInstance() when
         * called from Java.
         */
        @get:JvmName("getInstanceProp")
        val instance: LocationUpdateManager by lazy {
            LocationUpdateManager()
        }
        @JvmStatic
        fun getInstance(): LocationUpdateManager = instance

        private const val UPDATE_INTERVAL = 5000L
        private const val FASTEST_UPDATE_INTERVAL = 3000L
        /**
         * 10000 ms, so the provider may batch up to two intervals of fixes into one delivery.
         */
        private const val MAX_WAIT_TIME: Long = UPDATE_INTERVAL * 2
        private const val SMALLEST_DISPLACEMENT = 100f
    }

    private var fusedLocationClient: FusedLocationProviderClient? = null

    /**
     * The lazy PendingIntent reads this on first access, so touching it before init or
     * startLocationUpdates throws UninitializedPropertyAccessException.
     */
    private lateinit var context: Context

    fun init(context: Context) {
        this.context = context
        this.fusedLocationClient = LocationServices.getFusedLocationProviderClient(context)

        // Background updates run only while geofencing is activated and at least one geofence
        // exists; otherwise any request made with the same PendingIntent is removed.
        if (GeofenceManager.instance.isGeofencingActivated() && GeofenceManager.instance.myGeofenceList.isNotEmpty()) {
            instance.startLocationUpdates(context)
        } else {
            instance.stopLocationUpdates()
        }


    }

    fun isGpsEnabled(context: Context): Boolean {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    fun buildAlertMessageNoGps(context: Context) {
        val builder = AlertDialog.Builder(context)
        builder.setMessage(R.string.app_name)
            .setCancelable(false)
            .setPositiveButton(
                android.R.string.yes
            ) { _, _ -> context.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)) }
            .setNegativeButton(android.R.string.no) { dialog, _ -> dialog.cancel() }
        val alert = builder.create()
        alert.show()
    }


    fun startLocationUpdates(context: Context) {
        this.context = context
        Log.d(TAG, "startLocationUpdates")

        // Creating the client here lets startLocationUpdates work even if init was never called.
        if (fusedLocationClient == null) {
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(context)
        }

        // Fixes are sent to LocationUpdatesBroadcastReceiver through the PendingIntent rather than
        // to an in-process callback.
        fusedLocationClient?.requestLocationUpdates(getLocationRequest(), mLocationPendingIntent)
    }

    fun stopLocationUpdates() {
        Log.d(TAG, "stopLocationUpdates")
        // Removing by the same PendingIntent cancels the request made in startLocationUpdates; a
        // null client makes this a no-op.
        fusedLocationClient?.removeLocationUpdates(mLocationPendingIntent)
    }

    private fun getLocationRequest(): LocationRequest {
        return LocationRequest().apply {
            interval = UPDATE_INTERVAL
            fastestInterval = FASTEST_UPDATE_INTERVAL
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
            maxWaitTime = MAX_WAIT_TIME
        }
    }

    /**
     * A non-null cached location is emitted at once; a null one falls back to a live single update
     * whose subscription is attached to the emitter, so disposing the outer Single cancels it.
     */
    fun getCurrentLocation(context: Context): Single<Location> = Single.create<Location> { emitter ->
        val fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context)
        fusedLocationProviderClient.lastLocation.addOnSuccessListener {
            if (it != null) {
                emitter.onSuccess(it)
            } else {
                emitter.setDisposable(requestSingleUpdate(context).subscribe(
                    {
                        emitter.onSuccess(it)
                    },
                    {
                        emitter.onError(it)
                    }

                ))
            }
        }.addOnFailureListener {
            // A failed lastLocation task errors the Single without trying the live fallback.
            emitter.onError(it)
        }
    }

    /**
     * Requests high-accuracy location updates and emits the first result received,
     * then stops listening.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private fun requestSingleUpdate(context: Context): Single<Location> = Single.create<Location> { emitter ->
        val locationRequest = LocationRequest()
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        // A one-second interval makes the first fix, the only one used, arrive quickly.
        locationRequest.interval = 1000
        locationRequest.fastestInterval = 1000

        val builder = LocationSettingsRequest.Builder()
        builder.addLocationRequest(locationRequest)

        val locationSettingsRequest = builder.build()
        LocationServices.getSettingsClient(context).checkLocationSettings(locationSettingsRequest)

        val fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context)
        fusedLocationProviderClient.requestLocationUpdates(
            locationRequest,
            object : LocationCallback() {
                override fun onLocationResult(locationResult: LocationResult?) {
                    if (locationResult != null) {
                        // Only the newest fix of the delivered batch is emitted.
                        emitter.onSuccess(locationResult.lastLocation)
                    } else {
                        emitter.onError(IllegalArgumentException())
                    }
                    // The callback unregisters itself after the first result, so at most one value
                    // is emitted; setCancellable covers disposal before any result arrives.
                    fusedLocationProviderClient.removeLocationUpdates(this)
                }
            }.also { callback -> emitter.setCancellable { fusedLocationProviderClient.removeLocationUpdates(callback) } },
            Looper.myLooper()
        )
    }

    /**
     * PendingIntent for location update
     */
    private val mLocationPendingIntent: PendingIntent by lazy {
        Intent(context, LocationUpdatesBroadcastReceiver::class.java).apply {
            action = LocationUpdatesBroadcastReceiver.ACTION_PROCESS_UPDATES
        }.let {
            // Request code 0 with FLAG_UPDATE_CURRENT returns the same PendingIntent each time,
            // which is how stopLocationUpdates removes what startLocationUpdates registered.
            PendingIntent.getBroadcast(context, 0, it, PendingIntent.FLAG_UPDATE_CURRENT)
        }
    }
}
