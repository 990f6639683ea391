/*
 * Builds the GetLinks POST for utility2/. It takes no parameters and, unlike GetLinkRequest, names
 * no link type.
 */
package com.drarefen.atlantic.middleware.request.soap.utility

import com.android.volley.Request
import com.drarefen.atlantic.middleware.request.MiddlewareRequest
import com.drarefen.atlantic.middleware.request.SoapEnvelope
import com.drarefen.atlantic.middleware.request.SoapObject

class GetLinksRequest(): MiddlewareRequest() {
    override val method = Request.Method.POST
    override val action = "GetLinks"
    override val basePath = "utility2/"
    override var nameSpace = "http://tempuri.org/IGAMUtility/"

    override fun getBody(): String {
        // The body is an empty GetLinksInput object, wrapped in an envelope with the argument-less
        // headers.
        val getLinksInput = SoapObject("GetLinksInput")

        return SoapEnvelope().addHeaders(getXmlHeaders()).setBody(getLinksInput).build()
    }
}
