/*
 * Builds the SOAP body for adding a labelled place of a numeric type through the setup service.
 * getBody sets both values as attributes of an AddPlaceInput element and wraps it in an envelope
 * carrying the user and gateway headers.
 */
package com.drarefen.atlantic.middleware.request.soap.setup

import com.android.volley.Request
import com.drarefen.atlantic.middleware.request.MiddlewareRequest
import com.drarefen.atlantic.middleware.request.SoapEnvelope
import com.drarefen.atlantic.middleware.request.SoapObject

class AddPlaceRequest(
    private val userId: String,
    private val gatewayId: String,
    private val label: String,
    private val placeType: Int,
) : MiddlewareRequest() {
    override val method = Request.Method.POST
    override val action = "AddPlace"
    override val basePath = "setup/"
    override var nameSpace = "http://tempuri.org/IGAMSetup/"
    /**
     * Overridden to true so this request is flagged as needing a JWT token.
     */
    override var requiresJwtToken = true

    override fun getBody(): String {
        val placeInput = SoapObject("AddPlaceInput")
            .addAttribute("label", label)
            .addAttribute("type", placeType)

        return SoapEnvelope()
            .addHeaders(getXmlHeaders(userId, gatewayId))
            .setBody(placeInput)
            .build()
    }
}
