/*
 * Groups the DeviceCommand entries addressed to one device URL.
 */
package com.drarefen.atlantic.middleware.model

class DeviceCommands(
    val deviceUrl: String,

    val commands: List<DeviceCommand>
)
