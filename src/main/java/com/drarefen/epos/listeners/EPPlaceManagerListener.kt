package com.drarefen.epos.listeners

/**
 * Notified when the setup's places change.
 */
interface EPPlaceManagerListener {
    fun onPlacesChanged()
}
