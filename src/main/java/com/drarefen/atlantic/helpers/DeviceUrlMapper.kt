/*
 * Maps a non-null Device to its deviceUrl, which may itself be null.
 */
package com.drarefen.atlantic.helpers

import com.drarefen.epos.device.Device

object DeviceUrlMapper : (Device) -> String? {
    override fun invoke(it: Device) = it.deviceUrl
}
