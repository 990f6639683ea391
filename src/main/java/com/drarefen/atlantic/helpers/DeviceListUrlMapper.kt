/*
 * Maps a device to its deviceUrl; passing null throws NullPointerException.
 */
package com.drarefen.atlantic.helpers

import com.drarefen.epos.device.Device

object DeviceListUrlMapper : (Device?) -> String? {
    override fun invoke(device: Device?) = device!!.deviceUrl
}
