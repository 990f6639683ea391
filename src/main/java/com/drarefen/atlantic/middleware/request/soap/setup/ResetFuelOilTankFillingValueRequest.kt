/*
 * Builds the SOAP body that resets the fuel oil tank filling value through the setup service.
 * getBody sets the new value as the single attribute of a ResetFuelOilTankFillingValueInput
 * element and wraps it in an envelope with the user and gateway headers.
 */
package com.drarefen.atlantic.middleware.request.soap.setup

import com.android.volley.Request
import com.drarefen.atlantic.middleware.request.MiddlewareRequest
import com.drarefen.atlantic.middleware.request.SoapEnvelope
import com.drarefen.atlantic.middleware.request.SoapObject

class ResetFuelOilTankFillingValueRequest(
    private val userId: String,
    private val gatewayId: String,
    private val fuelOilTankFillingValue: Int,
) : MiddlewareRequest() {
    override val method = Request.Method.POST
    override val action = "ResetFuelOilTankFillingValue"
    override val basePath = "setup/"
    override var nameSpace = "http://tempuri.org/IGAMSetup/"

    override fun getBody(): String {
        // The Int is handed straight to addAttribute with no range check, so zero or a negative
        // value is sent unchanged.
        val resetFuelOilTankFillingValueInput = SoapObject("ResetFuelOilTankFillingValueInput")
            .addAttribute("fuelOilTankFillingValue", fuelOilTankFillingValue)

        return SoapEnvelope()
            .addHeaders(getXmlHeaders(userId, gatewayId))
            .setBody(resetFuelOilTankFillingValueInput)
            .build()
    }
}
