/*
 * Sends a person count as a SetNumberOfPersons POST under account/. getBody wraps a
 * SetNumberOfPersonsInput object in a SoapEnvelope whose headers come from getXmlHeaders(userId,
 * gatewayId), and build() turns that envelope into the request text.
 */
package com.drarefen.atlantic.middleware.request.soap.account

import com.android.volley.Request
import com.drarefen.atlantic.middleware.request.MiddlewareRequest
import com.drarefen.atlantic.middleware.request.SoapEnvelope
import com.drarefen.atlantic.middleware.request.SoapObject

class SetDHWWaterConsumptionParamsRequest (
    private val userId: String,
    private val gatewayId: String,
    private val nbPersons: Int
) :
    MiddlewareRequest() {
    override val action: String = "SetNumberOfPersons"
    override val basePath: String = "account/"
    override var nameSpace: String = "http://tempuri.org/IGAMAccount/"
    override val method: Int = Request.Method.POST

    override fun getBody(): String {
        // nbPersons is sent as numberOfPersons with no range check here, so a zero or negative
        // count goes out unchanged.
        return SoapObject("SetNumberOfPersonsInput")
            .addAttribute("numberOfPersons", nbPersons)
            .let {
                SoapEnvelope()
                    .addHeaders(getXmlHeaders(userId, gatewayId))
                    .setBody(it)
            }
            .build()
    }
}
