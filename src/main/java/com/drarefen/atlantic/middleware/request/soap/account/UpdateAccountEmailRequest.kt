/*
 * Asks the account service to change the account email with an UpdateAccountEmail POST, sending
 * the new address and the current user id together in one SoapEnvelope.
 */
package com.drarefen.atlantic.middleware.request.soap.account

import com.android.volley.Request
import com.drarefen.atlantic.middleware.request.MiddlewareRequest
import com.drarefen.atlantic.middleware.request.SoapEnvelope
import com.drarefen.atlantic.middleware.request.SoapObject

class UpdateAccountEmailRequest (
  private val userId: String,
  private val gatewayId: String,
  private val email: String
) :
    MiddlewareRequest() {
    override val action: String = "UpdateAccountEmail"
    override var nameSpace: String = "http://tempuri.org/IGAMAccount/"
    override val basePath: String = "account/"
    override val method: Int = Request.Method.POST

    override fun getBody(): String {
        return SoapObject("UpdateAccountEmailInput")
            .addAttribute("email", email)
            .addAttribute("oldMainUserID", userId)
            .let {
                // The headers are built from the new email rather than userId, so userId travels
                // only in the body, as oldMainUserID.
                SoapEnvelope()
                    .addHeaders(getXmlHeaders(email, gatewayId))
                    .setBody(it)
            }
            .build()
    }
}
