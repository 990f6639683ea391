package com.drarefen.atlantic.middleware.request.rest

import com.android.volley.Request
import com.drarefen.atlantic.middleware.request.RestRequest
import org.json.JSONObject

/**
 * Asks how many minutes are left before the water heater at deviceUrl has a shower ready. The
 * answer is a LeftTimeBeforeShower.
 */
class GetLeftTimeBeforeShowerRequest(private val userId: String, private val deviceUrl: String) : RestRequest() {
    override val method: Int = Request.Method.POST
    override val action: String = "GetLeftTimeBeforeShower"
    override val basePath: String = PATH_DHW_REST

    override fun getBody(): String = JSONObject()
        .put(USER_ID, userId)
        .put(DEVICE_URL, deviceUrl)
        .toString()
}
