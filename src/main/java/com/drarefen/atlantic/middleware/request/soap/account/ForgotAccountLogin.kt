/*
 * Builds a POST request for the ForgotAccountLogin action under account/, identified only by a
 * gateway id.
 */
package com.drarefen.atlantic.middleware.request.soap.account

import com.android.volley.Request
import com.drarefen.atlantic.middleware.request.MiddlewareRequest
import com.drarefen.atlantic.middleware.request.SoapEnvelope
import com.drarefen.atlantic.middleware.request.SoapObject

class ForgotAccountLogin(private val gatewayId: String) : MiddlewareRequest() {

  override val method: Int = Request.Method.POST

  override val action: String = "ForgotAccountLogin"

  override var nameSpace = "http://tempuri.org/IGAMAccount/"

  override val basePath: String = "account/"

  /**
   * gatewayId is passed by name, so every other getXmlHeaders parameter takes its default. No user
   * id is given here, and the input element is empty.
   */
  override fun getBody(): String {
    return SoapEnvelope().addHeaders(getXmlHeaders(gatewayId = gatewayId)).setBody(
        SoapObject("ForgotAccountLoginInput")).build()
  }

}
