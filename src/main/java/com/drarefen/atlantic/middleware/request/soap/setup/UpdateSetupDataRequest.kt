/*
 * Serializes an UpdateSetupData into the body of a POST to the setup/ path under the
 * UpdateSetupData action. getBody nests the coordinate as a child object, adds the two radii as
 * attributes, and appends the places list only when there are places. It then wraps the result in
 * an envelope whose headers are built from the user and gateway ids.
 */
package com.drarefen.atlantic.middleware.request.soap.setup

import com.android.volley.Request
import com.drarefen.atlantic.middleware.model.UpdateSetupData
import com.drarefen.atlantic.middleware.request.MiddlewareRequest
import com.drarefen.atlantic.middleware.request.SoapEnvelope
import com.drarefen.atlantic.middleware.request.SoapObject

class UpdateSetupDataRequest (private val userId: String, private val gatewayId: String, private val updateSetupData: UpdateSetupData): MiddlewareRequest() {
    override val method = Request.Method.POST
    override val action = "UpdateSetupData"
    override val basePath = "setup/"
    override var nameSpace = "http://tempuri.org/IGAMSetup/"

    override fun getBody(): String {
        val updateSetupDataInput = SoapObject("UpdateSetupDataInput")

        updateSetupDataInput.addChildren(SoapObject("geolocCoordinate")
            .addAttribute("latitude", this.updateSetupData.geolocCoordinate.latitude)
            .addAttribute("longitude", this.updateSetupData.geolocCoordinate.longitude))
        // enterRadius is sent as geolocInRadius and exitRadius as geolocOutRadius; the model and
        // wire names differ.
        updateSetupDataInput.addAttribute("geolocInRadius", this.updateSetupData.enterRadius)
        updateSetupDataInput.addAttribute("geolocOutRadius", this.updateSetupData.exitRadius)
        // An empty or null places list adds no placesOvkOid element at all, rather than an empty
        // one.
        if (!this.updateSetupData.places.isNullOrEmpty()) {
            updateSetupDataInput.addChildren(SoapObject("placesOvkOid").addList("string", this.updateSetupData.places))
        }

        return SoapEnvelope().addHeaders(getXmlHeaders(userId, gatewayId)).setBody(updateSetupDataInput).build()
    }
}
