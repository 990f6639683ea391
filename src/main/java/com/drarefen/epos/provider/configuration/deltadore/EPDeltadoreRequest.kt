package com.drarefen.epos.provider.configuration.deltadore

import com.drarefen.epos.agent.EPOSAgent
import com.drarefen.epos.provider.IProvider

/**
 * Proxy class for [IDeltadoreRequest] implementations.
 */
class EPDeltadoreRequest {

    companion object {

        @JvmStatic
        fun startRefreshToken(): Int = Factory.provide().startRefreshToken()

        object Factory : IProvider<IDeltadoreRequest> {
            /**
             * Chosen on every call, so a change of EPOSAgent.isOffLine applies to the next request.
             */
            override fun provide(): IDeltadoreRequest =
                if (EPOSAgent.isOffLine()) DeltadoreRequestOffline else DeltadoreRequestOnline
        }
    }
}
