/*
 * Asks the current gateway for its available protocols and returns the request's result code.
 */
package com.drarefen.epos.requests.init.runnable.availableProtocol

import com.drarefen.epos.manager.GatewayManager
import com.drarefen.epos.provider.gateway.EPGatewayRequest
import com.drarefen.epos.requests.init.EPInitMask
import com.drarefen.epos.requests.init.runnable.InitRequestRunnable

class InitAvailableProtocolRequestRunnable : InitRequestRunnable(EPInitMask.AvailableProtocol) {

    override fun processTask(): Int {
        val gateway = GatewayManager.getInstance().currentGateWay
        // Without a current gateway, no request is sent and the result is -1.
        return gateway?.let {
            EPGatewayRequest.getAvailableProtocols(gateway.gateWayId)
        } ?: -1
    }
}
