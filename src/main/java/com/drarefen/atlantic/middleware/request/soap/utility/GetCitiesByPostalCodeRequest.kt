/*
 * Builds the GetCitiesByPostalCode POST for utility2/, taking an optional country code and a
 * required postal code.
 */
package com.drarefen.atlantic.middleware.request.soap.utility

import com.android.volley.Request
import com.drarefen.atlantic.middleware.request.MiddlewareRequest
import com.drarefen.atlantic.middleware.request.SoapEnvelope
import com.drarefen.atlantic.middleware.request.SoapObject
import com.drarefen.atlantic.middleware.request.soap.gateway.checkAndAddStringAttribute

/**
 * countryCode has a default and comes first, so a caller who omits it must pass postalCode by
 * name, e.g. GetCitiesByPostalCodeRequest(postalCode = "12345").
 */
class GetCitiesByPostalCodeRequest(private val countryCode: String? = "", private val postalCode: String): MiddlewareRequest() {
    override val method = Request.Method.POST
    override val action = "GetCitiesByPostalCode"
    override val basePath = "utility2/"
    override var nameSpace = "http://tempuri.org/IGAMUtility/"

    override fun getBody(): String {
        // countryCode is uppercased before being added, so "fr" is sent as "FR". A null stays null
        // through the safe call and is handed to checkAndAddStringAttribute, which decides whether
        // the attribute is written.
        val getCitiesByPostalCodeInput = SoapObject("GetCitiesByPostalCodeInput")
                .checkAndAddStringAttribute("countryCode", this.countryCode?.uppercase())
                .addAttribute("postalCode", this.postalCode)


        return SoapEnvelope().addHeaders(getXmlHeaders()).setBody(getCitiesByPostalCodeInput).build()
    }
}
