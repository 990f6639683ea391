/*
 * Builds the GetAllCountries POST for the utility2/ path; the request takes no parameters.
 */
package com.drarefen.atlantic.middleware.request.soap.utility

import com.android.volley.Request
import com.drarefen.atlantic.middleware.request.MiddlewareRequest
import com.drarefen.atlantic.middleware.request.SoapEnvelope
import com.drarefen.atlantic.middleware.request.SoapObject

class GetAllCountriesRequest(): MiddlewareRequest() {
    override val method = Request.Method.POST
    override val action = "GetAllCountries"
    override val basePath = "utility2/"
    override var nameSpace = "http://tempuri.org/IGAMUtility/"

    override fun getBody(): String {
        // The body is a bare GAMBase object with no attributes, wrapped in an envelope whose
        // headers come from the argument-less getXmlHeaders.
        val getAllCountriesInput = SoapObject("GAMBase")

        return SoapEnvelope().addHeaders(getXmlHeaders()).setBody(getAllCountriesInput).build()
    }
}
