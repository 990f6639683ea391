/*
 * Describes a discovered device by its ids, its model id and its name.
 */
package fr.talvolin.middleware.model

data class DeviceDiscovery(
    val deviceId: Int,
    val modelId: Int,
    val name: String,
    val productId: Int
)
