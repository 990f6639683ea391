/*
 * Gives a device's URL, product code and product id, all as strings.
 */
package fr.talvolin.middleware.model

data class DeviceCreationInput(
    val deviceUrl: String,
    val productCode: String,
    val productId: String
)
