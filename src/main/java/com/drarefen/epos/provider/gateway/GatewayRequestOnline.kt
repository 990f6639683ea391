/*
 * Sends each gateway operation to the server, mapping every call to one REST path under
 * setup/gateways/{gatewayId}, or under setup/disconnectionAlert for the alert text, and returns
 * the Int that EPRequestBuilder.send gives. Each method creates a fresh builder, sets the method,
 * JSON header, URL segments and an optional body, then sends. The methods share no state, so they
 * can be called in any order.
 */
package com.drarefen.epos.provider.gateway

import com.drarefen.epos.requests.EPRequest
import com.drarefen.epos.requests.EPRequestBuilder
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object GatewayRequestOnline : IGatewayRequest {
    /**
     * Leaves the HTTP method and headers to the builder's defaults; the path is setup/gateways.
     */
    override fun getGateways() = EPRequestBuilder.create()
        .setUrl("setup", "gateways")
        .send()

    override fun getBoxVersion(gatewayId: String) = EPRequestBuilder.create()
        .setUrl("setup", "gateways", gatewayId, "version")
        .send()

    /**
     * Sends a PUT with a JSON content type but no body.
     */
    override fun updateGateway(gatewayId: String) = EPRequestBuilder.create()
        .setMethod(EPRequest.Method.put).headerContentTypeJsonUtf8()
        .setUrl("setup", "gateways", gatewayId, "update")
        .send()

    override fun getAvailableProtocol(gatewayId: String) = EPRequestBuilder.create()
        .setMethod(EPRequest.Method.get).headerContentTypeJsonUtf8()
        .setUrl("setup", "gateways", gatewayId, "availableProtocols")
        .send()

    /**
     * The body is a single field, for example {"applicationId":"app1"} for applicationId app1.
     */
    override fun attachGatewayWithId(gatewayId: String, applicationId: String): Int {
        val obj = JSONObject()
        obj.put("applicationId", applicationId)
        return EPRequestBuilder.create()
            .setMethod(EPRequest.Method.put).headerContentTypeJsonUtf8()
            .setUrl("setup", "gateways", gatewayId, "attach")
            .setPostData(obj)
            .send()
    }

    /**
     * purgeDependencies goes as a JSON boolean, for example {"purgeDependencies":true}.
     */
    override fun detachGatewayWithId(gatewayId: String, purgeDependencies: Boolean): Int {
        val obj = JSONObject()
        obj.put("purgeDependencies", purgeDependencies)
        return EPRequestBuilder.create()
            .setMethod(EPRequest.Method.put).headerContentTypeJsonUtf8()
            .setUrl("setup", "gateways", gatewayId, "detach")
            .setPostData(obj)
            .send()
    }

    /**
     * Uses the same path as getAvailableProtocol but sets no method, so the builder's default
     * applies.
     */
    override fun getAvailableProtocols(gatewayId: String) = EPRequestBuilder.create()
        .headerContentTypeJsonUtf8()
        .setUrl("setup", "gateways", gatewayId, "availableProtocols")
        .send()

    override fun getActiveProtocols(gatewayId: String) = EPRequestBuilder.create()
        .headerContentTypeJsonUtf8().setMethod(EPRequest.Method.get)
        .setUrl("setup", "gateways", gatewayId, "activeProtocols")
        .send()

    override fun getPartnerOffers(gatewayId: String) = EPRequestBuilder.create()
        .setMethod(EPRequest.Method.get).headerContentTypeJsonUtf8()
        .setUrl("setup", "gateways", gatewayId, "partnerOffers")
        .send()

    /**
     * partnerOffer is inserted as its own path segment, and activate and deactivate differ only in
     * the last segment; neither sends a body.
     */
    override fun activatePartnerOffer(gatewayId: String, partnerOffer: String) = EPRequestBuilder.create()
        .setMethod(EPRequest.Method.post).headerContentTypeJsonUtf8()
        .setUrl("setup", "gateways", gatewayId, "partnerOffers", partnerOffer, "activate")
        .send()

    override fun deactivatePartnerOffer(gatewayId: String, partnerOffer: String) = EPRequestBuilder.create()
        .setMethod(EPRequest.Method.post).headerContentTypeJsonUtf8()
        .setUrl("setup", "gateways", gatewayId, "partnerOffers", partnerOffer, "deactivate")
        .send()

    /**
     * protocolType becomes a path segment: gateway g1 with protocolType 5 posts to
     * setup/gateways/g1/protocols/5/devices/states/refresh, with no body or content-type header
     * set here.
     */
    override fun refreshStateForGateway(gateway_id: String, protocolType: Int) = EPRequestBuilder.create()
        .setMethod(EPRequest.Method.post)
        .setUrl(
            "setup", "gateways", gateway_id, "protocols",
            protocolType.toString(), "devices", "states", "refresh"
        )
        .send()

    override fun activationMylinkModuleForGateway(gatewayId: String) = EPRequestBuilder.create()
        .setMethod(EPRequest.Method.post).headerContentTypeJsonUtf8()
        .setUrl("setup", "gateways", gatewayId, "modules", "mylink")
        .setPostData(null as String?)
        .send()

    override fun updateSensorTriggersActivation(active: Boolean, gatewayId: String): Int {
        val dataToSend = JSONObject()
        // enabled is sent as a string, so active true gives {"enabled":"true"}, not a JSON
        // boolean; the calendar and week-planning toggles below do the same.
        dataToSend.put("enabled", active.toString())
        return EPRequestBuilder.create()
            .setMethod(EPRequest.Method.put).headerContentTypeJsonUtf8()
            .setUrl("setup", "gateways", gatewayId, "functions", "TRIGGERS_SENSORS")
            .setPostData(dataToSend)
            .send()
    }

    override fun updateCalendarActivation(active: Boolean, gatewayId: String): Int {
        val dataToSend = JSONObject()
        dataToSend.put("enabled", active.toString())
        return EPRequestBuilder.create()
            .setMethod(EPRequest.Method.put).headerContentTypeJsonUtf8()
            .setUrl(
                "setup",
                "gateways",
                gatewayId,
                "functions",
                "calendar".toUpperCase(Locale.getDefault())
            )
            .setPostData(dataToSend)
            .send()
    }

    override fun updateWeekPlanningActivation(active: Boolean, gatewayId: String): Int {
        val dataToSend = JSONObject()
        dataToSend.put("enabled", active.toString())
        return EPRequestBuilder.create()
            .setMethod(EPRequest.Method.put).headerContentTypeJsonUtf8()
            .setUrl("setup", "gateways", gatewayId, "functions", "SCENARIO_AUTO_LAUNCHING")
            .setPostData(dataToSend)
            .send()
    }

    /**
     * Reads the alert configuration from the same path that updateDisconnectionAlert writes with
     * PUT.
     */
    override fun getDisconnectionAlert(gatewayId: String) = EPRequestBuilder.create()
        .setMethod(EPRequest.Method.get).headerContentTypeJsonUtf8()
        .setUrl("setup", "gateways", gatewayId, "disconnectionAlert", "configuration")
        .send()

    @Throws(JSONException::class)
    override fun updateDisconnectionAlert(gatewayId: String, timeout: Int): Int {
        val obj = JSONObject()
        // timeout is sent as a JSON number, for example {"timeout":30}.
        obj.put("timeout", timeout)
        return EPRequestBuilder.create()
            .setMethod(EPRequest.Method.put).headerContentTypeJsonUtf8()
            .setUrl("setup", "gateways", gatewayId, "disconnectionAlert", "configuration")
            .setPostData(obj)
            .send()
    }

    @Throws(JSONException::class)
    override fun updateDisconnectionConfiguration(
        notificationTitle: String,
        notificationText: String,
        targetPushSubscriptions: Array<String>,
        notificationType: String
    ): Int {
        val obj = JSONObject()
        obj.put("notificationTitle", notificationTitle)
        obj.put("notificationText", notificationText)
        val jsonArray = JSONArray()
        // Copies the subscriptions in array order; an empty array sends targetPushSubscriptions as
        // [].
        for (s in targetPushSubscriptions) {
            jsonArray.put(s)
        }
        obj.put("targetPushSubscriptions", jsonArray)
        obj.put("notificationType", notificationType)
        return EPRequestBuilder.create()
            .setMethod(EPRequest.Method.put).headerContentTypeJsonUtf8()
            .setUrl("setup", "disconnectionAlert", "configuration")
            .setPostData(obj)
            .send()
    }
}
