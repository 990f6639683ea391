/*
 * Builds the request for the setup GetAssistedTimeProgramResponses action, a POST under setup/
 * that also sets requiresJwtToken. Its body is an empty GetAssistedTimeProgramInput element, so
 * only the user and gateway headers from getXmlHeaders say whose program is requested.
 */
package com.drarefen.atlantic.middleware.request.soap.gateway

import com.android.volley.Request
import com.drarefen.atlantic.middleware.request.MiddlewareRequest
import com.drarefen.atlantic.middleware.request.SoapEnvelope
import com.drarefen.atlantic.middleware.request.SoapObject

class GetAssistedTimeProgramRequest(
    private val userId: String,
    private val gatewayId: String
) : MiddlewareRequest() {
    override val action = "GetAssistedTimeProgramResponses";
    override val basePath = "setup/";
    override var nameSpace = "http://tempuri.org/IGAMSetup/"
    override var requiresJwtToken = true
    override val method = Request.Method.POST


    override fun getBody(): String {
        val soapRequest = SoapObject("GetAssistedTimeProgramInput")
        return SoapEnvelope()
            .addHeaders(getXmlHeaders(userId, gatewayId))
            .setBody(soapRequest)
            .build()
    }

}
