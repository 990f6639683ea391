/*
 * Builds a POST request for the ResetAccountPassword action under account/, identified only by the
 * user id.
 */
package com.drarefen.atlantic.middleware.request.soap.account

import com.android.volley.Request
import com.drarefen.atlantic.middleware.request.MiddlewareRequest
import com.drarefen.atlantic.middleware.request.SoapEnvelope
import com.drarefen.atlantic.middleware.request.SoapObject

class ResetAccountPasswordRequest(private val userId: String) : MiddlewareRequest() {

  override val method: Int = Request.Method.POST

  override var nameSpace = "http://tempuri.org/IGAMAccount/"

  override val basePath: String = "account/"

  override val action: String = "ResetAccountPassword"


  /**
   * No new password is sent. The ResetAccountPasswordInput element stays empty, and the user id
   * goes only to the headers.
   */
  override fun getBody(): String {
    return SoapEnvelope().addHeaders(
        getXmlHeaders(userId)).setBody(
        SoapObject("ResetAccountPasswordInput")).build()
  }

}
