/*
 * Builds the IsAppVersionCompatible POST for utility2/, sending the version code held by Atlantic.
 * The request takes no constructor arguments.
 */
package com.drarefen.atlantic.middleware.request.soap.utility

import com.android.volley.Request
import com.drarefen.atlantic.Atlantic
import com.drarefen.atlantic.middleware.request.MiddlewareRequest
import com.drarefen.atlantic.middleware.request.SoapEnvelope
import com.drarefen.atlantic.middleware.request.SoapObject

class IsAppVersionCompatibleRequest(): MiddlewareRequest() {
    override val method = Request.Method.POST
    override val action = "IsAppVersionCompatible"
    override val basePath = "utility2/"
    override var nameSpace = "http://tempuri.org/IGAMUtility/"

    override fun getBody(): String {
        // Atlantic.versionCode is read each time getBody runs, not at construction. It is sent as
        // the appVersion attribute of an AppVersion object.
        val appVersionInput = SoapObject("AppVersion").addAttribute("appVersion", Atlantic.versionCode)

        return SoapEnvelope().addHeaders(getXmlHeaders()).setBody(appVersionInput).build()
    }
}
