/*
 * Builds the SOAP POST body that moves a device, given by URL, to a place. It sends deviceUrl and
 * placeOid in an UpdateDeviceInput element after the XML headers, with requiresJwtToken set to
 * true.
 */
package com.drarefen.atlantic.middleware.request.soap.device

import com.android.volley.Request
import com.drarefen.atlantic.middleware.request.MiddlewareRequest
import com.drarefen.atlantic.middleware.request.SoapEnvelope
import com.drarefen.atlantic.middleware.request.SoapObject

internal class UpdateDeviceRequest(
  private val userId: String,
  private val gatewayId: String,
  private val deviceUrl: String,
  private val placeOid: String
) : MiddlewareRequest() {

  override val method: Int = Request.Method.POST
  override val action: String = "UpdateDevice"
  override var nameSpace: String = "http://tempuri.org/IGAMDevice/"
  override val basePath: String = "device/"
  override var requiresJwtToken: Boolean = true

  override fun getBody(): String {
    return SoapEnvelope()
      .addHeaders(getXmlHeaders(userId, gatewayId))
      .setBody(
        SoapObject("UpdateDeviceInput")
          .addAttribute("deviceUrl", deviceUrl)
          .addAttribute("placeOVKId", placeOid)
      )
      .build()
  }
}
