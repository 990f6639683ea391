package com.drarefen.epos.provider.configuration.vaillant

import com.drarefen.epos.requests.EPRequest
import com.drarefen.epos.requests.EPRequestBuilder
import org.json.JSONObject

/**
 * Each call builds and sends one request under "config/vaillant" and returns what send() gives
 * back. The outcome comes later as Vaillant discover events.
 */
object VaillantProtocolRequestOnline : IVaillantProtocolRequest {

    override fun startVaillantDiscoverGateway(serialNumber: String): Int = EPRequestBuilder.create()
        .setMethod(EPRequest.Method.post)
        .headerContentTypeJsonUtf8()
        .setUrl("config", "vaillant", "discoverGateway")
        .setPostData(JSONObject().put("serialNumber", serialNumber))
        .send()

    /**
     * There is no body: the gateway id is carried in the path only.
     */
    override fun startVaillantDiscoverDevices(gatewayId: String): Int = EPRequestBuilder.create()
        .setMethod(EPRequest.Method.post)
        .setUrl("config", "vaillant", gatewayId, "discoverDevices")
        .send()
}
