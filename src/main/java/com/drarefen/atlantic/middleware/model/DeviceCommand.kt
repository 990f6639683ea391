package com.drarefen.atlantic.middleware.model

/**
 * One command sent to a device through the middleware, by its name.
 */
data class DeviceCommand(val name: String)
