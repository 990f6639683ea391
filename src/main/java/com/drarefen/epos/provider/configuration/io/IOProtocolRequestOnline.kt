/*
 * Sends the IO configuration requests of a gateway. Every method is a POST built with
 * EPRequestBuilder whose path starts with config, the gateway id and io, and each returns the Int
 * that send() gives back. Methods with parameters put them in a JSONObject body; the rest carry
 * everything in the path. The object holds no state, so no call here depends on an earlier one,
 * and any ordering between steps is up to the caller.
 */
package com.drarefen.epos.provider.configuration.io

import com.drarefen.epos.requests.EPRequest
import com.drarefen.epos.requests.EPRequestBuilder
import org.json.JSONArray
import org.json.JSONObject

/**
 * Each call builds and sends one request under "config/{gatewayId}/io" and returns what send()
 * gives back. The answer is `{"execId": "…"}`: the gateway carries the operation out as an
 * execution, whose end comes later as an ExecutionStateChangedEvent (a discovery ends with a
 * DiscoverCompleteEvent or DiscoverFailedEvent of the gateway instead).
 */
object IOProtocolRequestOnline : IIOProtocolRequest {

    /**
     * The one-way-controller discovery and the in-system discovery differ only in their last path
     * segments. Neither sends a body.
     */
    override fun startDiscoverActuatorsUsingOneWayRemoteController(gatewayId: String): Int = EPRequestBuilder.create()
        .setMethod(EPRequest.Method.post)
        .setUrl("config", gatewayId, "io", "discover", "actuators", "oneWayController")
        .send()

    override fun startIODiscoverInSystem(gatewayId: String): Int = EPRequestBuilder.create()
        .setMethod(EPRequest.Method.post)
        .setUrl("config", gatewayId, "io", "discover", "inSystem")
        .send()

    /**
     * The device address becomes a path segment. For example, gateway 1234 and address abc give
     * config/1234/io/devices/abc/rcm/open.
     */
    override fun startOpenDeviceInRCM(gatewayId: String, deviceAddress: String): Int = EPRequestBuilder.create()
        .setMethod(EPRequest.Method.post)
        .setUrl("config", gatewayId, "io", "devices", deviceAddress, "rcm", "open")
        .send()

    /**
     * Both flags go into the body as JSON booleans, for example
     * {"saveMasterNode":true,"propagate":false}.
     */
    override fun startPropagateTransferKey(gatewayId: String, saveMasterNode: Boolean, propagate: Boolean): Int =
        EPRequestBuilder.create()
            .setMethod(EPRequest.Method.post)
            .setUrl("config", gatewayId, "io", "transferKey", "propagate")
            .setPostData(JSONObject().put("saveMasterNode", saveMasterNode).put("propagate", propagate))
            .send()

    override fun startRevertToCurrentKey(gatewayId: String): Int = EPRequestBuilder.create()
        .setMethod(EPRequest.Method.post)
        .setUrl("config", gatewayId, "io", "transferKey", "revert")
        .send()

    /**
     * A null list is sent as an empty one.
     */
    override fun startSendIOKeyToDevices(gatewayId: String, ioActuatorDevices: List<String>?): Int =
        EPRequestBuilder.create()
            .setMethod(EPRequest.Method.post)
            .setUrl("config", gatewayId, "io", "transferKey", "devices")
            .setPostData(JSONObject().put("deviceURLs", JSONArray(ioActuatorDevices ?: emptyList<String>())))
            .send()

    /**
     * urls comes first in the parameter list even though gatewayId comes first in the path, so
     * callers must pass the url list before the gateway id. The list is sent as deviceURLs beside
     * controllerAddress.
     */
    override fun startSendSystemTable(urls: List<String>, gatewayId: String, controllerAddress: String): Int =
        EPRequestBuilder.create()
            .setMethod(EPRequest.Method.post)
            .setUrl("config", gatewayId, "io", "systemTable")
            .setPostData(JSONObject().put("controllerAddress", controllerAddress).put("deviceURLs", JSONArray(urls)))
            .send()

    /**
     * actuatorAddresses is sent as the addresses array. state goes in as the raw Int with no range
     * check, so state 2 gives "state":2.
     */
    override fun startSetConfigState(
        gatewayId: String,
        actuatorAddresses: List<String>,
        searchForController: Boolean,
        state: Int
    ): Int = EPRequestBuilder.create()
        .setMethod(EPRequest.Method.post)
        .setUrl("config", gatewayId, "io", "configState")
        .setPostData(
            JSONObject()
                .put("addresses", JSONArray(actuatorAddresses))
                .put("searchForController", searchForController)
                .put("state", state)
        )
        .send()
}
