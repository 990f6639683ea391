package com.drarefen.epos.listeners

/**
 * Changes of the setup's gateways.
 */
interface GatewayManagerListener {
    /** A gateway changed, for example its connection or its functions. */
    fun onGatewayEvent()

    /** A gateway failed to synchronize. */
    fun onGatewaySyncFailedEvent()
}
