package com.drarefen.epos.provider.configuration.vaillant

/**
 * Discovery of a Vaillant gateway and its devices. Every method has a default that returns -1 and
 * sends nothing.
 */
interface IVaillantProtocolRequest {

    fun startVaillantDiscoverGateway(serialNumber: String): Int = -1

    fun startVaillantDiscoverDevices(gatewayId: String): Int = -1
}
