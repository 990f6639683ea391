package com.drarefen.epos.provider.configuration.openDoors

/**
 * Discovery of the gateways and devices of an OpenDoors account. Every method has a default that
 * returns -1 and sends nothing.
 */
interface IOpenDoorsProtocolRequest {

    fun startOpenDoorsDiscoverWithLogin(login: String, password: String, applicationId: String): Int = -1

    fun startOpenDoorsDiscoverGateway(autoCreateDevices: Boolean, withGuests: Boolean): Int = -1

    fun startOpenDoorsDiscoverDevices(gatewayId: String, autoCreateDevices: Boolean, withGuests: Boolean): Int = -1
}
