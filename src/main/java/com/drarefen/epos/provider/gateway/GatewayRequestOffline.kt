/*
 * Applies the calendar and week-planning toggles locally. It adds or removes a function name on
 * the gateway held by GatewayManager, then notifies its listeners; other IGatewayRequest methods
 * keep the default -1.
 */
package com.drarefen.epos.provider.gateway

import android.os.Handler
import com.drarefen.epos.EPOS
import com.drarefen.epos.manager.GatewayManager

object GatewayRequestOffline : IGatewayRequest {
    override fun updateCalendarActivation(active: Boolean, gatewayId: String) =
        GatewayManager.getInstance().getGatewayById(gatewayId)?.let {
            if (active) it.setFunctions("SCENARIO_DOWNLOAD")
            else it.removeFunction("SCENARIO_DOWNLOAD")
            GatewayManager.getInstance().notifyListeners()
            // Returns 0 whether or not the gateway exists, because a missing gateway is only
            // logged.
            0
        } ?: 0.also { EPOS.log.e("GatewayRequestOffline", "current gateway can't be null on offline mode. Make sure you have a valid gateway") }

    override fun updateWeekPlanningActivation(active: Boolean, gatewayId: String): Int {
        // The no-argument Handler needs the calling thread to have a Looper.
        Handler().postDelayed({ // applied after a 3 second delay
            GatewayManager.getInstance().getGatewayById(gatewayId)?.let {
                if (active) it.setFunctions("SCENARIO_AUTO_LAUNCHING")
                else it.removeFunction("SCENARIO_AUTO_LAUNCHING")
                GatewayManager.getInstance().notifyListeners()
            } ?: EPOS.log.e("GatewayRequestOffline", "current gateway can't be null on offline mode. Make sure you have a valid gateway")
        }, 3000)
        // Returns 0 before the delayed change has run.
        return 0
    }
}
