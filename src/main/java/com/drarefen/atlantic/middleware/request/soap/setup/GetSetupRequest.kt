/*
 * Builds the POST body for the setup service's GetSetup action. The body is an empty
 * GAMBaseWithGatewayId element inside an envelope with user and gateway headers.
 */
package com.drarefen.atlantic.middleware.request.soap.setup

import com.android.volley.Request
import com.drarefen.atlantic.middleware.request.MiddlewareRequest
import com.drarefen.atlantic.middleware.request.SoapEnvelope
import com.drarefen.atlantic.middleware.request.SoapObject

//SOAP
class GetSetupRequest(
    private val userId: String,
    private val gatewayId: String,
) : MiddlewareRequest() {
    override val method = Request.Method.POST
    override val action = "GetSetup"
    override val basePath = "setup/"
    override var nameSpace = "http://tempuri.org/IGAMSetup/"


    override fun getBody(): String {
        // Nothing is added to the element, so the request's only inputs are the userId and
        // gatewayId passed to getXmlHeaders.
        val getSetupInput = SoapObject("GAMBaseWithGatewayId")

        return SoapEnvelope()
            .addHeaders(getXmlHeaders(userId, gatewayId))
            .setBody(getSetupInput)
            .build()
    }
}
