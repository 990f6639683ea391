package com.drarefen.epos.provider.configuration.io

/**
 * The demo's gateway: it takes the requests of a twinning (open mode, system table, config state)
 * as done and returns 0; IOConfigurator then ends their executions as completed. Every other call
 * returns the interface default -1, which IOConfigurator reports to its listener as an invalid
 * request.
 */
object IOProtocolRequestOffline : IIOProtocolRequest {

    override fun startOpenDeviceInRCM(gatewayId: String, deviceAddress: String): Int = 0

    override fun startSendSystemTable(urls: List<String>, gatewayId: String, controllerAddress: String): Int = 0

    override fun startSetConfigState(gatewayId: String, actuatorAddresses: List<String>, searchForController: Boolean, state: Int): Int = 0
}
