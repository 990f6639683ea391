/*
 * Maps a device URL to its Device by asking the shared DeviceManager singleton.
 */
package com.drarefen.atlantic.helpers

import com.drarefen.epos.device.Device
import com.drarefen.epos.manager.DeviceManager

object DeviceByUrlMapper: (String) -> Device {
    override fun invoke(it: String) = DeviceManager.getInstance().getDeviceByUrl(it)
}
