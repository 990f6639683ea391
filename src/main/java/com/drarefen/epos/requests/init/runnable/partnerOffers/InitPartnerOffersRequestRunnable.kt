/*
 * Asks the current gateway for its partner offers and returns the request's result code.
 */
package com.drarefen.epos.requests.init.runnable.partnerOffers

import com.drarefen.epos.EPOS
import com.drarefen.epos.manager.GatewayManager
import com.drarefen.epos.provider.gateway.EPGatewayRequest
import com.drarefen.epos.requests.init.EPInitMask
import com.drarefen.epos.requests.init.runnable.InitRequestRunnable

class InitPartnerOffersRequestRunnable : InitRequestRunnable(EPInitMask.PartnerOffers) {

    override fun processTask(): Int {
        val gateway = GatewayManager.getInstance().currentGateWay
        // Without a gateway, the error is logged and -1 is returned, so no request is sent.
        return if (gateway != null) {
            EPGatewayRequest.getPartnerOffers(gateway.gateWayId)
        } else {
            EPOS.log.e("InitManager", "Current gateway is null")
            -1
        }
    }
}
