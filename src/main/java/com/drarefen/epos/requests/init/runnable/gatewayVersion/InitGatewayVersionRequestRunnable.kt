/*
 * Asks the current gateway for its box version and returns the request's result code.
 */
package com.drarefen.epos.requests.init.runnable.gatewayVersion

import com.drarefen.epos.EPOS
import com.drarefen.epos.manager.GatewayManager
import com.drarefen.epos.provider.gateway.EPGatewayRequest
import com.drarefen.epos.requests.init.EPInitMask
import com.drarefen.epos.requests.init.runnable.InitRequestRunnable

class InitGatewayVersionRequestRunnable : InitRequestRunnable(EPInitMask.GatewayVersion) {

    override fun processTask(): Int {
        val gateway = GatewayManager.getInstance().currentGateWay
        // Without a gateway, the error is logged and -1 is returned, so no request is sent.
        return if (gateway != null) {
            EPGatewayRequest.getBoxVersion(gateway.gateWayId)
        } else {
            EPOS.log.e("InitManager", "Current gateway is null")
            -1
        }
    }
}
