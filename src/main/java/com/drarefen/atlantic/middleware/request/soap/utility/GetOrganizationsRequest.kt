/*
 * Builds the GetOrganizations POST for utility2/, filtered by a country code. countryCode is a
 * public val, so callers can read it after construction.
 */
package com.drarefen.atlantic.middleware.request.soap.utility

import com.android.volley.Request
import com.drarefen.atlantic.middleware.request.MiddlewareRequest
import com.drarefen.atlantic.middleware.request.SoapEnvelope
import com.drarefen.atlantic.middleware.request.SoapObject

class GetOrganizationsRequest(val countryCode: String) : MiddlewareRequest() {
    override val method = Request.Method.POST
    override val action = "GetOrganizations"
    override val basePath = "utility2/"
    override var nameSpace = "http://tempuri.org/IGAMUtility/"

    override fun getBody(): String {
        // The key is spelled CountryCode with a capital C, unlike the countryCode keys in the city
        // requests, and the value is sent without case conversion.
        val getOrganizationsInput = SoapObject("GetOrganizationsInput").addAttribute("CountryCode", countryCode)

        return SoapEnvelope().addHeaders(getXmlHeaders()).setBody(getOrganizationsInput).build()
    }
}
