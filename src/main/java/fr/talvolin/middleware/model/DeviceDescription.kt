/*
 * Pairs a numeric device id with a numeric zone id in one value.
 */
package fr.talvolin.middleware.model

data class DeviceDescription(
    val deviceId: Int,
    val zoneId: Int
)
