/*
 * Builds the SOAP body for the setup service's DetachGateway action, naming the gateway to detach,
 * inside an envelope with the user and gateway headers.
 */
package com.drarefen.atlantic.middleware.request.soap.setup

import com.android.volley.Request
import com.drarefen.atlantic.middleware.request.MiddlewareRequest
import com.drarefen.atlantic.middleware.request.SoapEnvelope
import com.drarefen.atlantic.middleware.request.SoapObject

class DetachGatewayRequest(
    private val userId: String,
    private val gatewayId: String,
    private val gatewayToDetach: String,
) : MiddlewareRequest() {
    override val method = Request.Method.POST
    override val action = "DetachGateway"
    override val basePath: String = "setup/"
    override var nameSpace = "http://tempuri.org/IGAMSetup/"

    override fun getBody(): String {
        // The detached gateway's id goes in the body, and gatewayId is used only for the headers.
        // removeDevices is always sent as true, so a caller has no way to ask for devices to be
        // kept.
        val detachGatewayInput = SoapObject("DetachGatewayInput")
            .addAttribute("gatewayIdToDetach", gatewayToDetach)
            .addAttribute("removeDevices", true)

        return SoapEnvelope()
            .addHeaders(getXmlHeaders(userId, gatewayId))
            .setBody(detachGatewayInput)
            .build()
    }
}
