/*
 * Turns an AtlanticAccount into a POST to the CreateAccount action under account/. getBody first
 * builds a GPSCoordinate element from the account's coordinates. It then nests that element under
 * CreateAccountInput beside one attribute per account field. Finally it wraps the result in a SOAP
 * envelope whose headers come from the account email and the gateway id.
 */
package com.drarefen.atlantic.middleware.request.soap.account

import com.android.volley.Request
import com.drarefen.atlantic.middleware.model.AtlanticAccount
import com.drarefen.atlantic.middleware.request.MiddlewareRequest
import com.drarefen.atlantic.middleware.request.SoapEnvelope
import com.drarefen.atlantic.middleware.request.SoapObject

class CreateAccountRequest(private val account: AtlanticAccount, private val gatewayId: String) :
    MiddlewareRequest() {

  override val method: Int = Request.Method.POST

  override val action: String = "CreateAccount"

  override var nameSpace = "http://tempuri.org/IGAMAccount/"

  override val basePath: String = "account/"

  /**
   * The coordinates are built as their own element so they can be attached with addChildren as a
   * nested child, not as attributes.
   */
  override fun getBody(): String {
    val gps = SoapObject("GPSCoordinate").addAttribute(
        "latitude", account.gpsCoordinate.latitude).addAttribute(
        "longitude", account.gpsCoordinate.longitude)

    // The email is used twice, once as the header identity and once as an attribute.
    // acceptToReceiveInfos is read through a method call, while every other value is read as a
    // property. Both password and retypedPassword are sent as given, and this code does not
    // compare them.
    return SoapEnvelope().addHeaders(getXmlHeaders(account.email, gatewayId)).setBody(
        SoapObject("CreateAccountInput").addChildren(gps).addAttribute(
            "acceptToReceiveInfos", account.acceptToReceiveInfos()).addAttribute(
            "city", account.city).addAttribute("country", account.country).addAttribute(
            "defaultCurrency", account.defaultCurrency).addAttribute(
            "domesticHotWater", account.domesticHotWater).addAttribute(
            "email", account.email).addAttribute(
            "heatingEnergy", account.heatingEnergy).addAttribute(
            "houseSubtype", account.houseSubtype).addAttribute("houseYear", account.houseYear).addAttribute(
            "houseType", account.houseType).addAttribute("locale", account.locale).addAttribute(
            "password", account.password).addAttribute("postalCode", account.postalCode).addAttribute(
            "retypedPassword", account.retypedPassword).addAttribute(
            "surfaceArea", account.surfaceArea).addAttribute("timeZone", account.timeZone)).build()
  }

}
