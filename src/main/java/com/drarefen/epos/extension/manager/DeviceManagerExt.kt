/*
 * Device manager helpers: one starts the not-up-to-date device request and hands it the success
 * and error callbacks, both defaulting to no-ops. The other looks a device up by URL and casts it
 * to the requested type.
 */
package com.drarefen.epos.extension.manager

import com.drarefen.epos.device.Device
import com.drarefen.epos.extension.request
import com.drarefen.epos.manager.DeviceManager
import com.drarefen.epos.models.EPError
import com.drarefen.epos.provider.device.EPDeviceRequest
import com.drarefen.epos.requests.EPRequest

/**
 * [getDeviceNotUpToDate]
 *
 * @param success the success action (callback)
 * @param error the error action (callback)
 */
fun DeviceManager.getDeviceNotUpToDate(
    success: (String) -> Unit = {},
    error: (EPRequest.Error?, EPError) -> Unit = { _, _ -> }
) {
    EPDeviceRequest.startGetDeviceNotUpToDate().request(
        success,
        error
    )
}

inline fun <reified T : Device> DeviceManager.getDeviceByUrlAndCast(deviceURL: String?): T? {
    // The safe cast yields null when no device is found or it is of another type.
    return getDeviceByUrl(deviceURL) as? T
}
