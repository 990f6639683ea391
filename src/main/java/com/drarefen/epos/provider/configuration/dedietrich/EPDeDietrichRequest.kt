/*
 * Static facade for the DeDietrich token and gateway calls. Each method asks Factory for an
 * IDeDietrichRequest, forwards the arguments in the same order and returns its Int. When offline,
 * DeDietrichRequestOffline overrides nothing, so each call returns -1 from the interface defaults
 * and sends nothing.
 */
package com.drarefen.epos.provider.configuration.dedietrich

import com.drarefen.epos.agent.EPOSAgent
import com.drarefen.epos.provider.IProvider
import org.json.JSONException

/**
 * Proxy class for [IDeDietrichRequest] implementations.
 */
class EPDeDietrichRequest {

    companion object {

        @JvmStatic
        @Throws(JSONException::class)
        fun createTokenFromCredential(
            setupOid: String,
            partnerId: String,
            userName: String,
            password: String,
            brand: String,
            device: String,
            otp: String
        ): Int = Factory.provide().createTokenFromCredential(setupOid, partnerId, userName, password, brand, device, otp)

        @JvmStatic
        @Throws(JSONException::class)
        fun refreshTokenFromCredential(
            setupOid: String,
            partnerId: String,
            userName: String,
            password: String,
            brand: String,
            device: String,
            otp: String
        ): Int = Factory.provide().refreshTokenFromCredential(setupOid, partnerId, userName, password, brand, device, otp)

        /**
         * This forwards only the setup OID and, unlike the token calls, declares no JSONException.
         */
        @JvmStatic
        fun discoverGateway(setupOid: String): Int = Factory.provide().discoverGateway(setupOid)

        object Factory : IProvider<IDeDietrichRequest> {
            /**
             * Chosen on every call, so a change of EPOSAgent.isOffLine applies to the next request.
             */
            override fun provide(): IDeDietrichRequest =
                if (EPOSAgent.isOffLine()) DeDietrichRequestOffline else DeDietrichRequestOnline
        }
    }
}
