/*
 * Builds the POST body for the IdentifyNewDevice action on the notification service. The body is
 * an envelope with user and gateway headers around an empty GAMBaseWithGatewayId element.
 */
package com.drarefen.atlantic.middleware.request.soap.notification

import com.android.volley.Request
import com.drarefen.atlantic.middleware.request.MiddlewareRequest
import com.drarefen.atlantic.middleware.request.SoapEnvelope
import com.drarefen.atlantic.middleware.request.SoapObject

class IdentifyNewDeviceRequest(
    private val userId: String,
    private val gatewayId: String,
) : MiddlewareRequest() {
    override val method = Request.Method.POST
    override val action = "IdentifyNewDevice"
    override val basePath = "notification/"
    override var nameSpace = "http://tempuri.org/IGAMNotification/"

    override fun getBody(): String {
        // The element gets no attributes, so the user and gateway ids reach the server only
        // through the envelope headers.
        val identifyNewDeviceInput = SoapObject("GAMBaseWithGatewayId")

        return SoapEnvelope()
            .addHeaders(getXmlHeaders(userId, gatewayId))
            .setBody(identifyNewDeviceInput)
            .build()
    }
}
