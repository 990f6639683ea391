/*
 * Builds a POST request for the RemoveAccount action under account/. The account is identified by
 * user id and gateway id.
 */
package com.drarefen.atlantic.middleware.request.soap.account

import com.android.volley.Request
import com.drarefen.atlantic.middleware.request.MiddlewareRequest
import com.drarefen.atlantic.middleware.request.SoapEnvelope
import com.drarefen.atlantic.middleware.request.SoapObject

class RemoveAccountRequest(private val userId: String, private val gatewayId: String) :
    MiddlewareRequest() {

  override val method: Int = Request.Method.POST

  override val action: String = "RemoveAccount"

  override var nameSpace = "http://tempuri.org/IGAMAccount/"

  override val basePath: String = "account/"

  /**
   * RemoveAccountInput is empty, so the two identifiers passed to getXmlHeaders are the only data
   * this request carries.
   */
  override fun getBody(): String {
    return SoapEnvelope().addHeaders(getXmlHeaders(userId, gatewayId)).setBody(
        SoapObject("RemoveAccountInput")).build()
  }

}
