/*
 * Builds the IsServerInMaintenance POST for utility2/ with no parameters.
 */
package com.drarefen.atlantic.middleware.request.soap.utility

import com.android.volley.Request
import com.drarefen.atlantic.middleware.request.MiddlewareRequest
import com.drarefen.atlantic.middleware.request.SoapEnvelope
import com.drarefen.atlantic.middleware.request.SoapObject

class IsServerInMaintenance(): MiddlewareRequest() {
    override val method = Request.Method.POST
    override val action = "IsServerInMaintenance"
    override val basePath = "utility2/"
    override var nameSpace = "http://tempuri.org/IGAMUtility/"

    override fun getBody(): String {
        // The body is an empty IsServerInMaintenanceInput object. Its element name and action are
        // what set this call apart from the other parameterless utility requests, such as
        // GetLinks.
        val isServerInMaintenanceInput = SoapObject("IsServerInMaintenanceInput")

        return SoapEnvelope().addHeaders(getXmlHeaders()).setBody(isServerInMaintenanceInput).build()
    }
}
