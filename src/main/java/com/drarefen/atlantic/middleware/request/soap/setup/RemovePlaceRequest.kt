/*
 * Builds the SOAP body that removes a place through the setup service, wrapped in an envelope with
 * the user and gateway headers.
 */
package com.drarefen.atlantic.middleware.request.soap.setup

import com.android.volley.Request
import com.drarefen.atlantic.middleware.request.MiddlewareRequest
import com.drarefen.atlantic.middleware.request.SoapEnvelope
import com.drarefen.atlantic.middleware.request.SoapObject

//SOAP
class RemovePlaceRequest(
    private val userId: String,
    private val gatewayId: String,
    private val placeOID: String,
) : MiddlewareRequest() {
    override val method = Request.Method.POST
    override val action = "RemovePlace"
    override val basePath = "setup/"
    override var nameSpace = "http://tempuri.org/IGAMSetup/"
    /**
     * Overridden to true so this request is flagged as needing a JWT token.
     */
    override var requiresJwtToken = true


    override fun getBody(): String {
        // The place id from the placeOID constructor argument is sent under the attribute name
        // ovkOid. The attribute string, not the parameter name, is what the server sees.
        val removePlaceInput = SoapObject("RemovePlaceInput")
            .addAttribute("ovkOid", placeOID)

        return SoapEnvelope()
            .addHeaders(getXmlHeaders(userId, gatewayId))
            .setBody(removePlaceInput)
            .build()
    }
}
