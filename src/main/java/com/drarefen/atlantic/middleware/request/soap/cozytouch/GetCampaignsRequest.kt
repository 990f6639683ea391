/*
 * Builds the SOAP POST body for the GetCampaigns action, identifying the caller only through the
 * XML headers made from userId and gatewayId.
 */
package com.drarefen.atlantic.middleware.request.soap.cozytouch

import com.android.volley.Request
import com.drarefen.atlantic.middleware.request.MiddlewareRequest
import com.drarefen.atlantic.middleware.request.SoapEnvelope
import com.drarefen.atlantic.middleware.request.SoapObject

internal class GetCampaignsRequest(
  private val userId: String,
  private val gatewayId: String,
) : MiddlewareRequest() {

  override val method: Int = Request.Method.POST
  override val action: String = "GetCampaigns"
  override var nameSpace: String = "http://tempuri.org/IGAMCozytouch/"
  override val basePath: String = "cozytouch/"

  override fun getBody(): String {
    // The GetCampaignsInput element gets no attributes, so the request carries no parameters
    // beyond the headers.
    return SoapEnvelope()
      .addHeaders(getXmlHeaders(userId, gatewayId))
      .setBody(SoapObject("GetCampaignsInput"))
      .build()
  }
}
