/*
 * Sends a whole AtlanticAccount to the account service as an UpdateAccount POST. getBody reads the
 * account's fields when it runs and puts them into an UpdateAccountInput object, with a
 * GPSCoordinate child holding latitude and longitude. It then wraps that object in a SoapEnvelope
 * whose headers use the account email and gatewayId.
 */
package com.drarefen.atlantic.middleware.request.soap.account

import com.android.volley.Request
import com.drarefen.atlantic.middleware.model.AtlanticAccount
import com.drarefen.atlantic.middleware.request.MiddlewareRequest
import com.drarefen.atlantic.middleware.request.SoapEnvelope
import com.drarefen.atlantic.middleware.request.SoapObject
import com.drarefen.atlantic.utils.StringUtils

class UpdateAccountRequest(private val account: AtlanticAccount, private val gatewayId: String) :
    MiddlewareRequest() {

    override val action: String = "UpdateAccount"
    override var nameSpace: String = "http://tempuri.org/IGAMAccount/"
    override val basePath: String = "account/"
    override val method: Int = Request.Method.POST

    /**
     * Resolved once, when the request is constructed, not when getBody runs, so it keeps the value
     * the account had at that moment. Whenever StringUtils.isEmpty reports it empty, the empty
     * string is stored instead, and getBody treats that as absent.
     */
    private val numberOfPersons: String =
        if (!StringUtils.isEmpty(account.numberOfPersons)) account.numberOfPersons else ""

    override fun getBody(): String {

        return SoapObject("UpdateAccountInput")
            .addChildren(
                SoapObject("GPSCoordinate")
                    .addAttribute("latitude", account.gpsCoordinate.latitude)
                    .addAttribute("longitude", account.gpsCoordinate.longitude)
            )
            .addAttribute("acceptToReceiveInfos", account.acceptToReceiveInfos())
            .addAttribute("city", account.city)
            .addAttribute("country", account.country)
            .addAttribute("defaultCurrency", account.defaultCurrency)
            .addAttribute("domesticHotWater", account.domesticHotWater)
            .addAttribute("email", account.email)
            .addAttribute("heatingEnergy", account.heatingEnergy)
            .addAttribute("houseSubtype", account.houseSubtype)
            .addAttribute("houseType", account.houseType)
            .addAttribute("houseYear", account.houseYear)
            .addAttribute("locale", account.locale)
            .addAttribute("postalCode", account.postalCode)
            .addAttribute("surfaceArea", account.surfaceArea)
            .addAttribute("timeZone", account.timeZone)
            .also {
                // numberOfPersons is added last and only when it is non-empty. For example, "3"
                // yields a numberOfPersons attribute, while "" leaves the attribute out. The value
                // addAttribute returns is dropped, and also passes the same object on.
                if (numberOfPersons.isNotEmpty()) it.addAttribute(
                    "numberOfPersons",
                    numberOfPersons
                )
            }
            .let {
                SoapEnvelope()
                    .addHeaders(getXmlHeaders(account.email, gatewayId))
                    .setBody(it)
            }
            .build()
    }
}
