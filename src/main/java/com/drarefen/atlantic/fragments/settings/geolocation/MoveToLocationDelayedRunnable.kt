/*
 * Second stage of a map move, posted by MoveToLocationRunnable after a delay. When a marker is
 * wanted, it first looks up the address and enables the my-location layer and locate-me button. It
 * then always moves the map using the owner's location, marker flag and zoom.
 */
package com.drarefen.atlantic.fragments.settings.geolocation

import com.google.android.gms.maps.model.LatLng

internal class MoveToLocationDelayedRunnable(private val owner: MoveToLocationRunnable) : Runnable {
    override fun run() {
        if (owner.addMarker) {
            owner.fragment.findAddressFromLocation(
                owner.location.latitude,
                owner.location.longitude,
                false
            )
            owner.fragment.mGoogleMap.isMyLocationEnabled = true
            owner.fragment.mLocateMeBtn.show()
        }
    
        owner.fragment.moveMapToLocation(
            LatLng(
                owner.location.latitude,
                owner.location.longitude
            ),
            owner.addMarker,
            owner.zoom
        )
    }
}
