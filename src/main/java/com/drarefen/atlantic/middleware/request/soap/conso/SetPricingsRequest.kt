/*
 * Saves one Pricing to the setup service as a SetPricings POST, with requiresJwtToken set to true.
 * getBody turns the Pricing into nested SoapObjects. SetPricingsInput holds Pricings, which holds
 * a single Pricing with its Mode and Type and optional Tariffs. Each tariff carries its Name, Cost
 * and optional Plannings, and each planned day carries its TimeSlots of start times. The whole
 * tree is then wrapped in a SoapEnvelope with headers from userId and gatewayId.
 */
package com.drarefen.atlantic.middleware.request.soap.conso

import com.android.volley.Request
import com.drarefen.atlantic.middleware.model.output.Pricing
import com.drarefen.atlantic.middleware.model.output.Tariff
import com.drarefen.atlantic.middleware.model.output.TariffPlanning
import com.drarefen.atlantic.middleware.model.output.TariffTimeSlot
import com.drarefen.atlantic.middleware.request.MiddlewareRequest
import com.drarefen.atlantic.middleware.request.SoapEnvelope
import com.drarefen.atlantic.middleware.request.SoapObject

class SetPricingsRequest (
    val userId: String,
    val gatewayId: String,
    private val pricing: Pricing
) :
    MiddlewareRequest() {

    override val method = Request.Method.POST
    override val action: String = "SetPricings"
    override val basePath: String = "setup/"
    override var nameSpace: String = "http://tempuri.org/IGAMSetup/"
    override var requiresJwtToken: Boolean = true

    override fun getBody(): String {
        // Although the wrapper is named Pricings, exactly one Pricing element is placed in it,
        // since the request holds a single pricing.
        return SoapObject("SetPricingsInput")
            .addChildren(SoapObject("Pricings")
                .addChildren(SoapObject("Pricing")
                    .addAttribute("Mode", pricing.mode)
                    .addAttribute("Type", pricing.type)
                    .also { soapObject ->
                        if (pricing.tariffs.isNotEmpty()) {
                            // Tariffs is built detached and filled with one Tariff per entry of
                            // pricing.tariffs, in list order. It is attached to Pricing only
                            // afterwards, by the trailing let. An empty list skips the whole
                            // element rather than sending an empty Tariffs.
                            SoapObject("Tariffs")
                                .also { tariffsObject ->
                                    pricing.tariffs.forEach {
                                        tariff: Tariff ->
                                        tariffsObject.addChildren(SoapObject("Tariff")
                                            .addAttribute("Name", tariff.name)
                                            .addAttribute("Cost", tariff.cost)
                                            .also { tariffObject ->
                                                // Plannings are only sent when the tariff has some
                                                tariff.planning?.let { planning ->
                                                    tariffObject.addChildren(SoapObject("Plannings")
                                                        .also { planningsObject ->
                                                            planning.forEach {
                                                                // A null planning leaves Plannings out, but an empty
                                                                // list still adds an empty Plannings element. Each
                                                                // TariffPlanning carries its Day and a TimeSlots
                                                                // child.
                                                                tariffPlanning: TariffPlanning ->
                                                                planningsObject.addChildren(SoapObject("TariffPlanning")
                                                                    .addAttribute("Day", tariffPlanning.day)
                                                                    .addChildren(SoapObject("TimeSlots")
                                                                        .also {
                                                                            // Each slot contributes only its startTime. For
                                                                            // example, a day with two slots yields two TimeSlot
                                                                            // children in list order, and a day with no slots
                                                                            // yields an empty TimeSlots.
                                                                            tariffPlanning.slots.forEach { slot: TariffTimeSlot ->
                                                                                it.addChildren(
                                                                                    SoapObject("TimeSlot").addAttribute("StartTime", slot.startTime)
                                                                                )
                                                                            }
                                                                        }
                                                                    )
                                                                )
                                                            }
                                                        }
                                                    )
                                                }
                                            }
                                        )
                                    }
                                }
                                .let{ tariffs -> soapObject.addChildren(tariffs) }
                        }
                    }
                )
            )
            .let {
                // For one tariff planned on two days with one slot each, the body ends up as
                // Pricing > Tariffs > Tariff > Plannings holding two TariffPlanning entries,
                // before this envelope wraps it.
                SoapEnvelope()
                    .addHeaders(getXmlHeaders(userId, gatewayId))
                    .setBody(it)
            }
            .build()
    }
}
