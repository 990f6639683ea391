/*
 * Turns an AccountV1 into a POST to the MigrationAccount action under account/. As in account
 * creation, a GPSCoordinate child is built first and nested in the input element. This body
 * differs in that it carries the old main user id and no password, energy, currency or surface
 * fields.
 */
package com.drarefen.atlantic.middleware.request.soap.account

import com.android.volley.Request
import com.drarefen.atlantic.middleware.model.AccountV1
import com.drarefen.atlantic.middleware.request.MiddlewareRequest
import com.drarefen.atlantic.middleware.request.SoapEnvelope
import com.drarefen.atlantic.middleware.request.SoapObject

class MigrateAccountRequest(private val account: AccountV1, private val gatewayId: String) :
    MiddlewareRequest() {

  override val method: Int = Request.Method.POST

  override val action: String = "MigrationAccount"

  override var nameSpace = "http://tempuri.org/IGAMAccount/"

  override val basePath: String = "account/"

  /**
   * Latitude and longitude are taken from the account's coordinate object as they stand, with no
   * conversion here.
   */
  override fun getBody(): String {
    val gps = SoapObject("GPSCoordinate").addAttribute(
        "latitude", account.gpsCoordinate.latitude).addAttribute(
        "longitude", account.gpsCoordinate.longitude)

    // Headers are built from the account email and gateway id. The attribute is spelled
    // oldMainUserID with an upper-case ID, while the property is oldMainUserId, and only the
    // attribute spelling reaches the server.
    return SoapEnvelope().addHeaders(getXmlHeaders(account.email, gatewayId)).setBody(
        SoapObject("MigrateAccountInput").addChildren(gps).addAttribute(
            "acceptToReceiveInfos", account.acceptToReceiveInfos()).addAttribute(
            "city", account.city).addAttribute("country", account.country).addAttribute(
            "email", account.email).addAttribute(
            "houseType", account.houseType).addAttribute("houseYear", account.houseYear).addAttribute(
            "locale", account.locale).addAttribute("oldMainUserID", account.oldMainUserId).addAttribute(
            "postalCode", account.postalCode).addAttribute("timeZone", account.timeZone)).build()
  }

}
