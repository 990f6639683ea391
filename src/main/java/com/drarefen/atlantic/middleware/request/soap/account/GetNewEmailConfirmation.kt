/*
 * Builds a POST request for the GetNewEmailConfirmation action under account/, keyed only by the
 * user id.
 */
package com.drarefen.atlantic.middleware.request.soap.account

import com.android.volley.Request
import com.drarefen.atlantic.middleware.request.MiddlewareRequest
import com.drarefen.atlantic.middleware.request.SoapEnvelope
import com.drarefen.atlantic.middleware.request.SoapObject

class GetNewEmailConfirmation(private val userId: String) : MiddlewareRequest() {

  override val method: Int = Request.Method.POST

  override val action: String = "GetNewEmailConfirmation"

  override var nameSpace = "http://tempuri.org/IGAMAccount/"

  override val basePath: String = "account/"

  /**
   * Only the user id is passed to getXmlHeaders, so its remaining parameters keep their defaults.
   * The GetNewEmailConfirmationInput element carries no attributes.
   */
  override fun getBody(): String {
    return SoapEnvelope().addHeaders(getXmlHeaders(userId)).setBody(
        SoapObject("GetNewEmailConfirmationInput")).build()
  }

}
