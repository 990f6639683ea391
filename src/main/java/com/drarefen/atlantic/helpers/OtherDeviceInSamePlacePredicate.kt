/*
 * Matches devices in placeId except the one at ignoreDeviceUrl; a null placeId matches devices
 * whose placeOID is null.
 */
package com.drarefen.atlantic.helpers

import com.drarefen.epos.device.Device

class OtherDeviceInSamePlacePredicate(
    private val ignoreDeviceUrl: String?,
    private val placeId: String?
) : (Device) -> Boolean {

    override fun invoke(device: Device) = (device.deviceUrl != ignoreDeviceUrl && device.placeOID == placeId)
}
