/*
 * Reacts to the disable-geofencing switch value. When the value equals the current activation
 * state, it toggles geofencing: true unregisters geofences and then stops location updates, and
 * false registers geofences and then starts location updates. Error handlers print the failure.
 */
package com.drarefen.atlantic.fragments.settings.geolocation

import com.drarefen.atlantic.geolocation.geofence.GeofenceManager

import fr.drarefen.core.LocalDataManager

import io.reactivex.functions.Consumer

internal class DisableGeofenceSwitchConsumer(internal val fragment: GeolocSettingsFragment) :
    Consumer<Boolean> {
    override fun accept(t: Boolean?) {    
        // The "disable" switch matching the current activation state means geofencing must be toggled
        val isSwitchInited = (t!! == GeofenceManager.getInstance().isGeofencingActivated())
    
        if (isSwitchInited) {
            if (t) {
                GeofenceManager.getInstance().unregisterGeofences()
                    .subscribe(StopLocationUpdatesAction, UnregisterGeofencesErrorHandler)
            } else {
                GeofenceManager.getInstance().registerGeofences()
                    .subscribe(StartLocationUpdatesAction(this), RegisterGeofencesErrorHandler)
            }
        }
    
        // Runs even when nothing was toggled, so the stored flag always ends as the switch
        // inverted; for example, true saves "false". A null value has already thrown at the
        // comparison above.
        LocalDataManager.getInstance().saveCrypte("keyGeofenceActivated", (!t).toString())
    }
}
