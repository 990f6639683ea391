/*
 * Sends the Somfy thermostat setup calls through EPRequestBuilder. Each method builds one request,
 * sets its HTTP method and URL path segments, and returns the Int that send() yields. Only the
 * email and password login attaches a body.
 */
package com.drarefen.epos.provider.configuration.somfythermostat

import com.drarefen.epos.requests.EPRequest
import com.drarefen.epos.requests.EPRequestBuilder
import org.json.JSONException
import org.json.JSONObject

object EPSomfyThermostatRequest : ISomfyThermostatRequest {

    override fun getAuthToken(): Int {
        return EPRequestBuilder.create()
            .setMethod(EPRequest.Method.get)
            .setUrl("setup", "externalServices", "somfythermostat", "auth", "tokens", "OAUTH2")
            .send()
    }

    /**
     * The annotation exposes JSONException to Java callers, since JSONObject.put declares it. The
     * body sent is {"email": ..., "password": ...}.
     */
    @Throws(JSONException::class)
    override fun authenticateWithEmailPassword(email: String, password: String): Int {
        val postData = JSONObject().apply {
            put("email", email)
            put("password", password)
        }

        return EPRequestBuilder.create()
            .setMethod(EPRequest.Method.post)
            .setUrl("config", "somfythermostat", "tokens")
            .setPostData(postData)
            .send()
    }

    override fun discoverGateway(gatewayId: String): Int {
        return EPRequestBuilder.create()
            .setMethod(EPRequest.Method.post)
            .setUrl("config", "somfythermostat", "discoverGateways", gatewayId)
            .send()
    }

    /**
     * Unlike discoverGateway, which puts the gateway id last in the path, this call puts it before
     * the action segment.
     */
    override fun discoverDevices(gatewayId: String): Int {
        return EPRequestBuilder.create()
            .setMethod(EPRequest.Method.post)
            .setUrl("config", "somfythermostat", gatewayId, "discoverDevices")
            .send()
    }
}
