/*
 * Builds the SOAP body that reports a geolocation change in a given direction for a device guid to
 * the setup service. getBody sets the direction and guid as attributes of a
 * ProcessGeolocChangeInput element and wraps it in an envelope with the user and gateway headers.
 */
package com.drarefen.atlantic.middleware.request.soap.setup

import com.android.volley.Request
import com.drarefen.atlantic.middleware.model.GeolocDirection
import com.drarefen.atlantic.middleware.request.MiddlewareRequest
import com.drarefen.atlantic.middleware.request.SoapEnvelope
import com.drarefen.atlantic.middleware.request.SoapObject

class ProcessGeolocChangeRequest(
    private val userId: String,
    private val gatewayId: String,
    private val guid: String,
    private val direction: GeolocDirection,
) : MiddlewareRequest() {
    override val method = Request.Method.POST
    override val action = "ProcessGeolocChange"
    override val basePath = "setup/"
    override var nameSpace = "http://tempuri.org/IGAMSetup/"
    /**
     * Overridden to true so this call is flagged as needing a JWT token.
     */
    override var requiresJwtToken = true

    override fun getBody(): String {
        // direction is sent as its toString() text. Renaming a GeolocDirection value or changing
        // its toString therefore changes what the server receives.
        val processGeolocChangeInput = SoapObject("ProcessGeolocChangeInput")
            .addAttribute("direction", direction.toString())
            .addAttribute("guid", guid)

        return SoapEnvelope()
            .addHeaders(getXmlHeaders(userId, gatewayId))
            .setBody(processGeolocChangeInput)
            .build()
    }
}
