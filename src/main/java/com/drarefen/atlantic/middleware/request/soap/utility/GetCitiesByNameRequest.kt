/*
 * Builds the GetCitiesByName POST for the utility2/ path from a country code and a name, both
 * passed through unchanged as attributes of GetCitiesByNameInput.
 */
package com.drarefen.atlantic.middleware.request.soap.utility

import com.android.volley.Request
import com.drarefen.atlantic.middleware.request.MiddlewareRequest
import com.drarefen.atlantic.middleware.request.SoapEnvelope
import com.drarefen.atlantic.middleware.request.SoapObject

class GetCitiesByNameRequest(private val countryCode: String, private val name: String): MiddlewareRequest() {
    override val method = Request.Method.POST
    override val action = "GetCitiesByName"
    override val basePath = "utility2/"
    override var nameSpace = "http://tempuri.org/IGAMUtility/"

    override fun getBody(): String {
        // Unlike the postal-code lookup, countryCode here is neither optional nor uppercased, so
        // whatever casing the caller passes is sent as is.
        val getCitiesByNameInput = SoapObject("GetCitiesByNameInput").addAttribute("countryCode", this.countryCode).addAttribute("name", this.name)

        return SoapEnvelope().addHeaders(getXmlHeaders()).setBody(getCitiesByNameInput).build()
    }
}
