/*
 * Starts location updates with the owner's fragment context after geofences register;
 * requireContext throws when the fragment is detached.
 */
package com.drarefen.atlantic.fragments.settings.geolocation

import com.drarefen.atlantic.geolocation.location.LocationUpdateManager

import io.reactivex.functions.Action

internal class StartLocationUpdatesAction(private val owner: DisableGeofenceSwitchConsumer) : Action {
    override fun run() {
        LocationUpdateManager.getInstance().startLocationUpdates(owner.fragment.requireContext())
    }
}
