package com.drarefen.atlantic.middleware.request.rest

import com.android.volley.Request
import com.drarefen.atlantic.middleware.model.ConsoFrequency
import com.drarefen.atlantic.middleware.request.RestRequest
import org.json.JSONObject

/**
 * Asks for the water consumption of the water heater at deviceUrl, per day, month or year as
 * frequency says. The cloud JWT given here goes in the body. The answer is a DHWWaterConsumption.
 */
class GetWaterConsumptionRequest(
    private val userId: String,
    private val deviceUrl: String,
    private val jwt: String,
    private val frequency: ConsoFrequency
) : RestRequest() {
    override val method: Int = Request.Method.POST
    override val action: String = "GetWaterConsumption"
    override val basePath: String = PATH_DHW_REST

    override fun getBody(): String = JSONObject()
        .put(USER_ID, userId)
        .put(DEVICE_URL, deviceUrl)
        .put(JWT_TOKEN, jwt)
        .put(FREQUENCY, frequency.value)
        .toString()
}
