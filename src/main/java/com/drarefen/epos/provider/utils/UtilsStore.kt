package com.drarefen.epos.provider.utils

import com.drarefen.epos.agent.EPOSAgent
import com.drarefen.epos.provider.IProvider

/**
 * Proxy class for [IUtilsRequest] implementations.
 */
class UtilsStore {

    companion object {

        @JvmStatic
        fun getLocations(countryCode: String, prefix: String): Int =
            Factory.provide().getLocations(countryCode, prefix)

        object Factory : IProvider<IUtilsRequest> {
            /**
             * Chosen on every call, so a change of EPOSAgent.isOffLine applies to the next request.
             */
            override fun provide(): IUtilsRequest =
                if (EPOSAgent.isOffLine()) UtilsRequestOffline else UtilsRequestOnline
        }
    }
}
