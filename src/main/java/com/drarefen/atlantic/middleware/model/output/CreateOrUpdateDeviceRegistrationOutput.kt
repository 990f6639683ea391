/*
 * Holds the result of creating or updating a device registration, with every field defaulting to
 * an empty string or empty mutable list.
 */
package com.drarefen.atlantic.middleware.model.output

import com.drarefen.atlantic.middleware.model.NotificationTag

data class CreateOrUpdateDeviceRegistrationOutput(
    val azureId: String = "",
    val brand: String = "",
    val guid: String = "",
    val platform: String = "",
    val platformDeviceId: String = "",
    val tags: MutableList<NotificationTag> = mutableListOf()
)
