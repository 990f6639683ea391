/*
 * Fetches the current pricings from the setup service as a GetPricings POST. Its body is built
 * exactly like the one in GetDefaultPricingsRequest, a GAMBaseWithGatewayId object with no
 * attributes, so only the action name tells the two requests apart.
 */
package com.drarefen.atlantic.middleware.request.soap.conso

import com.android.volley.Request
import com.drarefen.atlantic.middleware.request.MiddlewareRequest
import com.drarefen.atlantic.middleware.request.SoapEnvelope
import com.drarefen.atlantic.middleware.request.SoapObject

class GetPricingsRequest (
    val userId: String,
    val gatewayId: String
) :
    MiddlewareRequest() {

    override val method = Request.Method.POST
    override val action: String = "GetPricings"
    override val basePath: String = "setup/"
    override var nameSpace: String = "http://tempuri.org/IGAMSetup/"

    override fun getBody(): String {
        // userId and gatewayId appear only in the envelope headers, never in this body object.
        return SoapObject("GAMBaseWithGatewayId")
            .let {
                SoapEnvelope()
                    .addHeaders(getXmlHeaders(userId, gatewayId))
                    .setBody(it)
            }
            .build()
    }
}
