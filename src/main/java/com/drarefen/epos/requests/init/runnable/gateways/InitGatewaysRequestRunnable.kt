/*
 * Supplies the Gateways step of the init runnables, tagged with EPInitMask.Gateways; processTask
 * passes on the Int from EPGatewayRequest.getGateways unchanged.
 */
package com.drarefen.epos.requests.init.runnable.gateways

import com.drarefen.epos.provider.gateway.EPGatewayRequest
import com.drarefen.epos.requests.init.EPInitMask
import com.drarefen.epos.requests.init.runnable.InitRequestRunnable

class InitGatewaysRequestRunnable : InitRequestRunnable(EPInitMask.Gateways) {

    /** Fetches the gateways of the setup. */
    override fun processTask(): Int = EPGatewayRequest.getGateways()
}
