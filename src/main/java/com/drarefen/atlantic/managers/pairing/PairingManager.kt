/*
 * Registers already-known devices with the middleware by URL, using the user and gateway ids
 * handed over by MiddlewareHelper.ifHasCredentials.
 */
package com.drarefen.atlantic.managers.pairing

import com.drarefen.atlantic.middleware.manager.DeviceSoapManager
import com.drarefen.atlantic.middleware.manager.MiddlewareHelper
import com.drarefen.epos.manager.DeviceManager

object PairingManager {
    fun addDeviceToMiddleware(deviceUrls: List<String>) = MiddlewareHelper.ifHasCredentials { userId, gatewayId ->
        if (deviceUrls.isNotEmpty()) {
            // URLs that DeviceManager cannot resolve are skipped without error.
            deviceUrls.forEach { url ->
                DeviceManager.getInstance().getDeviceByUrl(url)?.let { device ->
                    DeviceSoapManager.getInstance().startAddDevice(userId, gatewayId, url, device.placeOID, null)
                }
            }
        }
    }
}
