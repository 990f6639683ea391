/*
 * Turns a SendSupportEmailInput into a POST to the SendSupportEmail action under account/. getBody
 * adds the message, contact and device fields as attributes, then chooses a postalCode value. It
 * wraps the element in an envelope whose headers use the user id, gateway id and brand from the
 * same input.
 */
package com.drarefen.atlantic.middleware.request.soap.account

import com.android.volley.Request
import com.drarefen.atlantic.middleware.model.SendSupportEmailInput
import com.drarefen.atlantic.middleware.request.MiddlewareRequest
import com.drarefen.atlantic.middleware.request.SoapEnvelope
import com.drarefen.atlantic.middleware.request.SoapObject

class SendSupportEmailRequest(private val sendSupportEmailInput: SendSupportEmailInput) :
    MiddlewareRequest() {

  override val method: Int = Request.Method.POST

  override val action: String = "SendSupportEmail"

  override var nameSpace = "http://tempuri.org/IGAMAccount/"

  override val basePath: String = "account/"

  override fun getBody(): String {
    // The chain is held in soapRequest rather than passed straight to setBody, because the
    // postalCode attribute depends on a check made afterwards.
    val soapRequest = SoapObject("SendSupportEmailInput").addAttribute(
        "appVersion", sendSupportEmailInput.appVersion).addAttribute(
        "city", sendSupportEmailInput.city).addAttribute("country", sendSupportEmailInput.country).addAttribute(
        "email", sendSupportEmailInput.email).addAttribute("message", sendSupportEmailInput.message).addAttribute(
        "name", sendSupportEmailInput.name).addAttribute("phone", sendSupportEmailInput.phone).addAttribute(
        "phoneModel", sendSupportEmailInput.phoneModel).addAttribute(
        "phoneOs", sendSupportEmailInput.phoneOs).addAttribute(
        "phoneOsVersion", sendSupportEmailInput.phoneOsVersion).addAttribute(
        "subject", sendSupportEmailInput.subject)

    // For example, postalCode "" with city "Lyon" sends postalCode="Lyon", while any non-empty
    // postalCode is sent unchanged. Either way the attribute is present.
    if (sendSupportEmailInput.postalCode.isEmpty()) {
      // The return value is discarded in both branches, so this relies on addAttribute adding to
      // soapRequest itself.
      soapRequest.addAttribute("postalCode", sendSupportEmailInput.city)
    } else {
      soapRequest.addAttribute("postalCode", sendSupportEmailInput.postalCode)
    }

    return SoapEnvelope().addHeaders(
        getXmlHeaders(sendSupportEmailInput.userId, sendSupportEmailInput.gatewayId, sendSupportEmailInput.brand)).setBody(
        soapRequest).build()
  }

}
