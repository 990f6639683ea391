package fr.talvolin.middleware.model

/**
 * @param gatewayId serial number of the gateway to create
 *
 * @param setupId setup the gateway joins
 */
data class GatewayDetailsInput(
    val gatewayId: String,
    val setupId: Int
)
