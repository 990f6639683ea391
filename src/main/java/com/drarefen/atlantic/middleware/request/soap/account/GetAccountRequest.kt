/*
 * Builds a POST request for the GetAccount action under account/. The account is named through the
 * user id and gateway id in the SOAP headers.
 */
package com.drarefen.atlantic.middleware.request.soap.account

import com.android.volley.Request
import com.drarefen.atlantic.middleware.request.MiddlewareRequest
import com.drarefen.atlantic.middleware.request.SoapEnvelope
import com.drarefen.atlantic.middleware.request.SoapObject

class GetAccountRequest(private val userId: String, private val gatewayId: String) :
    MiddlewareRequest() {

  override val method: Int = Request.Method.POST

  override val action: String = "GetAccount"

  override var nameSpace = "http://tempuri.org/IGAMAccount/"

  override val basePath: String = "account/"

  /**
   * GetAccountInput has no attributes. Both identifiers travel only through getXmlHeaders, passed
   * in the order userId, then gatewayId.
   */
  override fun getBody(): String {
    return SoapEnvelope().addHeaders(getXmlHeaders(userId, gatewayId)).setBody(
        SoapObject("GetAccountInput")).build()
  }

}
