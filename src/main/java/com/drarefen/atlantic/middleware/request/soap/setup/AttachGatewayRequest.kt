/*
 * Builds the SOAP body that asks the setup service to attach a second gateway, wrapped in an
 * envelope with the user and gateway headers.
 */
package com.drarefen.atlantic.middleware.request.soap.setup

import com.android.volley.Request
import com.drarefen.atlantic.middleware.request.MiddlewareRequest
import com.drarefen.atlantic.middleware.request.SoapEnvelope
import com.drarefen.atlantic.middleware.request.SoapObject

class AttachGatewayRequest(
    private val userId: String,
    private val gatewayId: String,
    private val gatewayToAttach: String,
) : MiddlewareRequest() {
    override val method = Request.Method.POST
    override val action = "AttachGateway"
    override val basePath = "setup/"
    override var nameSpace = "http://tempuri.org/IGAMSetup/"

    override fun getBody(): String {
        // Only the gateway to attach goes in the body, as gatewayIdToAttach, while gatewayId is
        // used only for the headers. Swapping the two constructor arguments would put each id in
        // the wrong place.
        val attachGatewayInput = SoapObject("AttachGatewayInput")
            .addAttribute("gatewayIdToAttach", gatewayToAttach)

        return SoapEnvelope()
            .addHeaders(getXmlHeaders(userId, gatewayId))
            .setBody(attachGatewayInput)
            .build()
    }
}
