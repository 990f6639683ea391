/*
 * Compares zones numerically rather than as text, so fragment 2 sorts before fragment 10.
 */
package com.drarefen.atlantic.helpers

import android.net.Uri

import com.drarefen.atlantic.devices.AtlanticPassAPCZone

import java.util.Comparator

// Orders zones by the numeric fragment of their device URL
object PassAPCZoneComparator : Comparator<AtlanticPassAPCZone> {
    override fun compare(first: AtlanticPassAPCZone, second: AtlanticPassAPCZone): Int {
        val firstUri = Uri.parse(first.deviceUrl)
        val secondUri = Uri.parse(second.deviceUrl)
        // If either URL lacks a fragment, the pair is reported as equal.
        return if (firstUri.fragment != null && secondUri.fragment != null)
            // A non-numeric fragment makes parseInt throw NumberFormatException.
            Integer.compare(Integer.parseInt(firstUri.fragment!!), Integer.parseInt(secondUri.fragment!!))
        else
            0
    }
}
