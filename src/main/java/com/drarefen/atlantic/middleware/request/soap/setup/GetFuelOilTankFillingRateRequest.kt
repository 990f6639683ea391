/*
 * Builds the POST body that asks the setup service for the fuel oil tank filling rate. The body is
 * an empty GAMBaseWithGatewayId element inside an envelope carrying the user and gateway headers.
 */
package com.drarefen.atlantic.middleware.request.soap.setup

import com.android.volley.Request
import com.drarefen.atlantic.middleware.request.MiddlewareRequest
import com.drarefen.atlantic.middleware.request.SoapEnvelope
import com.drarefen.atlantic.middleware.request.SoapObject

class GetFuelOilTankFillingRateRequest(
    private val userId: String,
    private val gatewayId: String,
) : MiddlewareRequest() {
    override val method = Request.Method.POST
    override val action = "GetFuelOilTankFillingRate"
    override val basePath = "setup/"
    override var nameSpace = "http://tempuri.org/IGAMSetup/"

    override fun getBody(): String {
        // The element holds no attributes; the gateway is identified only by the envelope headers.
        val baseWithGatewayId = SoapObject("GAMBaseWithGatewayId")

        return SoapEnvelope()
            .addHeaders(getXmlHeaders(userId, gatewayId))
            .setBody(baseWithGatewayId)
            .build()
    }
}
