/*
 * Builds the request for the gateway IsSynchronized action, a POST under gateway/. getBody sends
 * an empty IsSynchronizedInput element, so the user and gateway IDs travel only in the envelope
 * headers that getXmlHeaders builds from them.
 */
package com.drarefen.atlantic.middleware.request.soap.gateway

import com.android.volley.Request
import com.drarefen.atlantic.middleware.request.MiddlewareRequest
import com.drarefen.atlantic.middleware.request.SoapEnvelope
import com.drarefen.atlantic.middleware.request.SoapObject

class IsSynchronizedRequest(
    private val userId: String,
    private val gatewayId: String
) : MiddlewareRequest() {
    override val method = Request.Method.POST
    override val action = "IsSynchronized"
    override val basePath = "gateway/"
    override var nameSpace = "http://tempuri.org/IGAMGateway/"

    override fun getBody(): String {
        val soapRequest = SoapObject("IsSynchronizedInput")
        return SoapEnvelope()
            .addHeaders(getXmlHeaders(userId, gatewayId))
            .setBody(soapRequest)
            .build()
    }
}
