/*
 * Builds a POST request for the CheckUserId action under account/. Its only input is the user id
 * passed to the envelope headers.
 */
package com.drarefen.atlantic.middleware.request.soap.account

import com.android.volley.Request
import com.drarefen.atlantic.middleware.request.MiddlewareRequest
import com.drarefen.atlantic.middleware.request.SoapEnvelope
import com.drarefen.atlantic.middleware.request.SoapObject

class CheckUserIdRequest(private val userId: String) : MiddlewareRequest() {

  override val method: Int = Request.Method.POST

  override val action: String = "CheckUserId"

  override var nameSpace = "http://tempuri.org/IGAMAccount/"

  override val basePath: String = "account/"

  /**
   * CheckUserIdInput is sent empty, so the headers built from userId carry everything this action
   * receives.
   */
  override fun getBody(): String {
    return SoapEnvelope().addHeaders(getXmlHeaders(userId)).setBody(
        SoapObject("CheckUserIdInput")).build()
  }

}
