/*
 * Builds the SOAP POST body for the InitDevice action: the XML headers from userId and gatewayId
 * plus an InitDeviceInput element holding deviceUrl.
 */
package com.drarefen.atlantic.middleware.request.soap.device

import com.android.volley.Request
import com.drarefen.atlantic.middleware.request.MiddlewareRequest
import com.drarefen.atlantic.middleware.request.SoapEnvelope
import com.drarefen.atlantic.middleware.request.SoapObject

internal class InitDeviceRequest(
  private val userId: String,
  private val gatewayId: String,
  private val deviceUrl: String
) : MiddlewareRequest() {

  override val method: Int = Request.Method.POST
  override val action: String = "InitDevice"
  override var nameSpace: String = "http://tempuri.org/IGAMDevice/"
  override val basePath: String = "device/"

  /**
   * Unlike the add, remove and update device requests, this class does not override
   * requiresJwtToken, so it keeps the value MiddlewareRequest gives it.
   */
  override fun getBody(): String {
    return SoapEnvelope()
      .addHeaders(getXmlHeaders(userId, gatewayId))
      .setBody(
        SoapObject("InitDeviceInput")
          .addAttribute("deviceUrl", deviceUrl)
      )
      .build()
  }
}
