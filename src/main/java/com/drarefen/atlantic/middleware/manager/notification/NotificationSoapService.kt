/*
 * Declares the two registration calls that NotificationSoapManager implements. The callbacks
 * default to null, so Kotlin callers may leave them out; the request still runs, and the
 * implementation still stores the guid or caches the config.
 */
package com.drarefen.atlantic.middleware.manager.notification

import com.drarefen.atlantic.middleware.SoapCallback
import com.drarefen.atlantic.middleware.model.NotificationTag
import com.drarefen.atlantic.middleware.model.output.CreateOrUpdateDeviceRegistrationOutput
import com.drarefen.atlantic.middleware.model.output.IdentifyNewDeviceOutput

interface NotificationSoapService {

    fun startIdentifyNewDevice(userId: String, gatewayId: String, callback: SoapCallback<IdentifyNewDeviceOutput>? = null)

    fun startCreateOrUpdateDeviceRegistration(
            userId: String,
            gatewayId: String,
            guid: String,
            platformDeviceId: String,
            tags: List<NotificationTag>?,
            callback: SoapCallback<CreateOrUpdateDeviceRegistrationOutput>? = null
    )
}
