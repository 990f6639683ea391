package com.drarefen.atlantic.helpers

import android.net.Uri

import com.drarefen.atlantic.devices.AtlanticPassAPCZone

import java.util.Comparator

// Orders zones by the numeric fragment of their device URL
object PassAPCZoneComparator : Comparator<AtlanticPassAPCZone> {
    /**
     * Compares numerically, so fragment "2" sorts before "10", unlike string order.
     */
    override fun compare(zone: AtlanticPassAPCZone, zone1: AtlanticPassAPCZone): Int {
        val uri = Uri.parse(zone.deviceUrl)
        val uri1 = Uri.parse(zone1.deviceUrl)
        // If either URL has no fragment, the zones compare as equal.
        return if (uri.fragment != null && uri1.fragment != null)
            // A fragment that is not an integer throws NumberFormatException.
            Integer.compare(Integer.parseInt(uri.fragment!!), Integer.parseInt(uri1.fragment!!))
        else
            0
    }
}
