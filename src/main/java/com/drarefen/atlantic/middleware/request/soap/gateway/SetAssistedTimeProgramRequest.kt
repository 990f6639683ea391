/*
 * Builds the request for the setup SetAssistedTimeProgramResponses action, a POST under setup/
 * with requiresJwtToken set. getBody copies the fields of one AssistedTimeProgram into attributes
 * and children of an assistedTimeProgram element. That element goes inside
 * SetAssistedTimeProgramInput and is wrapped in an envelope with the user and gateway headers.
 * Unset values are left out: strings through checkAndAddStringAttribute, temperatures through a -1
 * check, and unoccupied days when the list is empty.
 */
package com.drarefen.atlantic.middleware.request.soap.gateway

import com.android.volley.Request
import com.drarefen.atlantic.middleware.model.AssistedTimeProgram
import com.drarefen.atlantic.middleware.request.MiddlewareRequest
import com.drarefen.atlantic.middleware.request.SoapEnvelope
import com.drarefen.atlantic.middleware.request.SoapObject

class SetAssistedTimeProgramRequest(
    private val userId: String,
    private val gatewayId: String,
    private val assistedTimeProgram: AssistedTimeProgram
) : MiddlewareRequest() {
    override val action = "SetAssistedTimeProgramResponses";
    override val basePath = "setup/";
    override var nameSpace = "http://tempuri.org/IGAMSetup/"
    override var requiresJwtToken = true
    override val method = Request.Method.POST


    override fun getBody(): String {
        val assistedTimeProgramSoap = SoapObject("assistedTimeProgram")
        assistedTimeProgramSoap.checkAndAddStringAttribute(
            "placeOvkOid", assistedTimeProgram.placeOvkOid
        )
        // -1 means the temperature is not set
        if (assistedTimeProgram.comfortTemperature != -1f) {
            assistedTimeProgramSoap.addAttribute(
                "comfortTemperature", assistedTimeProgram.comfortTemperature
            )
        }
        if (assistedTimeProgram.ecoTemperature != -1f) {
            assistedTimeProgramSoap.addAttribute(
                "ecoTemperature", assistedTimeProgram.ecoTemperature
            )
        }
        assistedTimeProgramSoap.checkAndAddStringAttribute(
            "wakingTime", assistedTimeProgram.wakingTime
        )
        assistedTimeProgramSoap.checkAndAddStringAttribute(
            "bedTime",
            assistedTimeProgram.bedTime
        )
        // addList gets the tag DayOfWeek and the enum name of each day, so two unoccupied days
        // give a list of two names. With no days, the unoccupiedDays child is not added at all.
        if (assistedTimeProgram.unoccupiedDays.isNotEmpty()) {
            val unoccupiedDaysSoap = SoapObject("unoccupiedDays")
            val unoccupiedDays = assistedTimeProgram.unoccupiedDays
            assistedTimeProgramSoap.addChildren(unoccupiedDaysSoap.addList(
                "DayOfWeek", unoccupiedDays.map { it.name }
            ))
        }
        assistedTimeProgramSoap.checkAndAddStringAttribute(
            "departureTime",
            assistedTimeProgram.departureTime
        )
        assistedTimeProgramSoap.checkAndAddStringAttribute(
            "arrivalTime",
            assistedTimeProgram.arrivalTime
        )
        // Unlike the other fields, middayAttendance is always added. The cast throws if the value
        // is not a Boolean, null included, so building the body fails there.
        assistedTimeProgramSoap.addAttribute(
            "middayAttendance",
            assistedTimeProgram.middayAttendance as Boolean
        )
        assistedTimeProgramSoap.checkAndAddStringAttribute(
            "mode",
            assistedTimeProgram.mode
        )

        // The attributes are all set before the element is attached, so
        // SetAssistedTimeProgramInput holds exactly one filled assistedTimeProgram child.
        val soapRequest = SoapObject("SetAssistedTimeProgramInput").addChildren(
            assistedTimeProgramSoap
        )

        return SoapEnvelope()
            .addHeaders(getXmlHeaders(userId, gatewayId))
            .setBody(soapRequest)
            .build()
    }

}
