/*
 * Builds the SOAP POST body that adds a device, identified by its URL, for a user and gateway,
 * optionally with a place id. Unlike InitDeviceRequest, it sets requiresJwtToken to true.
 */
package com.drarefen.atlantic.middleware.request.soap.device

import com.android.volley.Request
import com.drarefen.atlantic.middleware.request.MiddlewareRequest
import com.drarefen.atlantic.middleware.request.SoapEnvelope
import com.drarefen.atlantic.middleware.request.SoapObject
import com.drarefen.atlantic.middleware.request.soap.gateway.checkAndAddStringAttribute

internal class AddDeviceRequest(
  private val userId: String,
  private val gatewayId: String,
  private val deviceUrl: String,
  private val placeId: String?
) : MiddlewareRequest() {

  override val method: Int = Request.Method.POST
  override val action: String = "AddDevice"
  override var nameSpace: String = "http://tempuri.org/IGAMDevice/"
  override val basePath: String = "device/"
  override var requiresJwtToken: Boolean = true

  override fun getBody(): String {
    // placeId is nullable and is passed to checkAndAddStringAttribute as placeOVKId. deviceUrl is
    // not nullable and goes through addAttribute.
    return SoapEnvelope()
      .addHeaders(getXmlHeaders(userId, gatewayId))
      .setBody(
        SoapObject("AddDeviceInput")
          .addAttribute("deviceUrl", deviceUrl)
          .checkAndAddStringAttribute("placeOVKId", placeId)
      )
      .build()
  }
}
