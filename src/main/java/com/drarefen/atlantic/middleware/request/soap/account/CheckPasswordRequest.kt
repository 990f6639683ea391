/*
 * Builds a POST request for the CheckPassword action under the account/ base path. It sends the
 * password inside a SOAP envelope whose headers are built from the user id.
 */
package com.drarefen.atlantic.middleware.request.soap.account

import com.android.volley.Request
import com.drarefen.atlantic.middleware.request.MiddlewareRequest
import com.drarefen.atlantic.middleware.request.SoapEnvelope
import com.drarefen.atlantic.middleware.request.SoapObject

class CheckPasswordRequest(private val userId: String, val password: String) :
    MiddlewareRequest() {

  override val method: Int = Request.Method.POST

  override val action: String = "CheckPassword"

  override var nameSpace = "http://tempuri.org/IGAMAccount/"

  override val basePath: String = "account/"

  /**
   * The password is the only attribute of CheckPasswordInput. Each call to getBody builds a fresh
   * envelope from the current property values.
   */
  override fun getBody(): String {
    return SoapEnvelope().addHeaders(getXmlHeaders(userId)).setBody(
        SoapObject( "CheckPasswordInput").addAttribute(
            "password", password)).build()
  }

}
