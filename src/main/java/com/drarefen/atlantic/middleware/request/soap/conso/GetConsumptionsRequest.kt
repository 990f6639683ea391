/*
 * Requests consumption data from the setup service as a GetConsumptions POST, with
 * requiresJwtToken set to true. Every filter is optional. getBody adds an attribute to
 * GetConsumptionsInput only for each constructor argument that is not null, then wraps the object
 * in a SoapEnvelope with headers from userId and gatewayId.
 */
package com.drarefen.atlantic.middleware.request.soap.conso

import com.android.volley.Request
import com.drarefen.atlantic.middleware.model.ConsoFrequency
import com.drarefen.atlantic.middleware.model.output.ConsumptionCategory
import com.drarefen.atlantic.middleware.model.output.ConsumptionType
import com.drarefen.atlantic.middleware.request.MiddlewareRequest
import com.drarefen.atlantic.middleware.request.SoapEnvelope
import com.drarefen.atlantic.middleware.request.SoapObject

class GetConsumptionsRequest (
    val userId: String,
    val gatewayId: String,
    val fromDate: Long? = null,
    val toDate: Long? = null,
    val frequency: ConsoFrequency? = null,
    val consumptionType: ConsumptionType? = null,
    val category: ConsumptionCategory? = null
) :
    MiddlewareRequest() {

    override val method = Request.Method.POST
    override val action: String = "GetConsumptions"
    override val basePath: String = "setup/"
    override var nameSpace: String = "http://tempuri.org/IGAMSetup/"
    override var requiresJwtToken: Boolean = true

    override fun getBody(): String {
        return SoapObject("GetConsumptionsInput")
            .also {
                // Each null filter is simply left out. With only frequency and fromDate given, the
                // input carries just Frequency and FromDate, and with all five null it is sent
                // with no attributes.
                frequency?.let { eFrequency -> it.addAttribute("Frequency", eFrequency) }
                // fromDate and toDate are passed on as raw Long values, with no check here that
                // fromDate comes before toDate.
                fromDate?.let { longDate -> it.addAttribute("FromDate", longDate) }
                toDate?.let { longToDate -> it.addAttribute("ToDate", longToDate) }
                consumptionType?.let { eConsumptionType ->
                    it.addAttribute(
                        "ConsumptionType",
                        eConsumptionType
                    )
                }
                category?.let { eConsumptionCategory -> it.addAttribute("Category", eConsumptionCategory) }
            }
            .let {
                SoapEnvelope()
                    .addHeaders(getXmlHeaders(userId, gatewayId))
                    .setBody(it)
            }
            .build()
    }
}
