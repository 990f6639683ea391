/*
 * Stateless action that stops location updates once geofences have been unregistered.
 */
package com.drarefen.atlantic.fragments.settings.geolocation

import com.drarefen.atlantic.geolocation.location.LocationUpdateManager

import io.reactivex.functions.Action

internal object StopLocationUpdatesAction : Action {
    override fun run() {
        LocationUpdateManager.getInstance().stopLocationUpdates()
    }
}
