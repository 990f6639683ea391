/*
 * Builds the GetLink POST for utility2/, asking for the link of a single LinkType.
 */
package com.drarefen.atlantic.middleware.request.soap.utility

import com.android.volley.Request
import com.drarefen.atlantic.middleware.model.enums.LinkType
import com.drarefen.atlantic.middleware.request.MiddlewareRequest
import com.drarefen.atlantic.middleware.request.SoapEnvelope
import com.drarefen.atlantic.middleware.request.SoapObject

class GetLinkRequest(private val linkType: LinkType): MiddlewareRequest() {
    override val method = Request.Method.POST
    override val action = "GetLink"
    override val basePath = "utility2/"
    override var nameSpace = "http://tempuri.org/IGAMUtility/"

    override fun getBody(): String {
        // The enum constant's name is sent as the linkType value. Renaming a LinkType constant
        // therefore changes what goes over the wire; a constant X is sent as "X".
        val getLinkInput = SoapObject("GetLinkInput").addAttribute("linkType", this.linkType.name)

        return SoapEnvelope().addHeaders(getXmlHeaders()).setBody(getLinkInput).build()
    }
}
