package com.drarefen.epos.provider.configuration.vaillant

import com.drarefen.epos.agent.EPOSAgent
import com.drarefen.epos.provider.IProvider

/**
 * Proxy class for [IVaillantProtocolRequest] implementations.
 */
class EPVaillantProtocolRequest {

    companion object {

        @JvmStatic
        fun startVaillantDiscoverGateway(serialNumber: String): Int =
            Factory.provide().startVaillantDiscoverGateway(serialNumber)

        @JvmStatic
        fun startVaillantDiscoverDevices(gatewayId: String): Int =
            Factory.provide().startVaillantDiscoverDevices(gatewayId)

        object Factory : IProvider<IVaillantProtocolRequest> {
            /**
             * Chosen on every call, so a change of EPOSAgent.isOffLine applies to the next request.
             */
            override fun provide(): IVaillantProtocolRequest =
                if (EPOSAgent.isOffLine()) VaillantProtocolRequestOffline else VaillantProtocolRequestOnline
        }
    }
}
