/*
 * Builds the SOAP body that sets the fuel oil tank capacity through the setup service. getBody
 * places the capacity on a SetFuelOilTankCapacityInput element and wraps it in an envelope with
 * the user and gateway headers.
 */
package com.drarefen.atlantic.middleware.request.soap.setup

import com.android.volley.Request
import com.drarefen.atlantic.middleware.request.MiddlewareRequest
import com.drarefen.atlantic.middleware.request.SoapEnvelope
import com.drarefen.atlantic.middleware.request.SoapObject

class SetFuelOilTankCapacityRequest(
    private val userId: String,
    private val gatewayId: String,
    private val fuelTankCapacity: Int,
) : MiddlewareRequest() {
    override val method = Request.Method.POST
    override val action = "SetFuelOilTankCapacity"
    override val basePath = "setup/"
    override var nameSpace = "http://tempuri.org/IGAMSetup/"

    override fun getBody(): String {
        // The fuelTankCapacity parameter is sent under the attribute name fuelOilTankCapacity. The
        // Int is passed to addAttribute as-is, with no bounds check.
        val setFuelOilTankCapacityInput = SoapObject("SetFuelOilTankCapacityInput")
            .addAttribute("fuelOilTankCapacity", fuelTankCapacity)

        return SoapEnvelope()
            .addHeaders(getXmlHeaders(userId, gatewayId))
            .setBody(setFuelOilTankCapacityInput)
            .build()
    }
}
