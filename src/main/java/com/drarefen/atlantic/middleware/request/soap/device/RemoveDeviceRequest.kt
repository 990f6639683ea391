/*
 * Builds the SOAP POST body that removes a device by URL for a user and gateway. It pairs the XML
 * headers from userId and gatewayId with a RemoveDeviceInput element holding deviceUrl.
 */
package com.drarefen.atlantic.middleware.request.soap.device

import com.android.volley.Request
import com.drarefen.atlantic.middleware.request.MiddlewareRequest
import com.drarefen.atlantic.middleware.request.SoapEnvelope
import com.drarefen.atlantic.middleware.request.SoapObject

internal class RemoveDeviceRequest(
  private val userId: String,
  private val gatewayId: String,
  private val deviceUrl: String
) : MiddlewareRequest() {

  override val method: Int = Request.Method.POST
  override val action: String = "RemoveDevice"
  override var nameSpace: String = "http://tempuri.org/IGAMDevice/"
  override val basePath: String = "device/"
  /**
   * Set to true, as in AddDeviceRequest and UpdateDeviceRequest, while InitDeviceRequest keeps the
   * inherited value.
   */
  override var requiresJwtToken: Boolean = true

  override fun getBody(): String {
    return SoapEnvelope()
      .addHeaders(getXmlHeaders(userId, gatewayId))
      .setBody(
        SoapObject("RemoveDeviceInput")
          .addAttribute("deviceUrl", deviceUrl)
      )
      .build()
  }
}
