package com.drarefen.atlantic.helpers

import com.drarefen.epos.device.Device

/**
 * {@link SettingsDevicesInPlaceFilter} is a filter for devices located in place with {@link placeOID}.
 * if the device's placeOID is null, this filter automatically fail.
 */
internal class SettingsDevicesInPlaceFilter(private val placeOID: String): (Device) -> Boolean {
    override fun invoke(device: Device): Boolean {
        // Matching is an exact, case-sensitive comparison of placeOID, and a device without a
        // place never matches.
        return device.placeOID != null && device.placeOID == placeOID
    }
}
