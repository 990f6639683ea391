/*
 * Sends Z-Wave configuration commands for a gateway as POST requests built with EPRequestBuilder,
 * each returning the Int from send(). There are two families. The WithGatewayId methods target
 * config/<gateway>/zwave/inclusion or exclusion and carry an optional timeout as a trailing path
 * segment. The plain-named methods target .../zwave/pairing/... and carry the timeout in a JSON
 * body. A single instance is shared through getInstance.
 */
package com.drarefen.epos.provider.configuration.zwave

import com.drarefen.epos.requests.EPRequest
import com.drarefen.epos.requests.EPRequestBuilder
import org.json.JSONObject

class ZwaveProtocolRequestOnline : IZwaveProtocolRequest {

    override fun startZWaveInclusionModeWithGatewayId(gatewayId: String): Int {
        return EPRequestBuilder.create()
            .setMethod(EPRequest.Method.post)
            .headerContentTypeJsonUtf8()
            .setUrl("config", gatewayId, "zwave", "inclusion", "start")
            .send()
    }

    /**
     * The timeout becomes a path segment as it stands, so 30 gives .../inclusion/start/30. It is
     * not checked, so 0 or a negative value is still appended.
     */
    override fun startZWaveInclusionModeWithGatewayId(gatewayId: String, timeout: Int): Int {
        return EPRequestBuilder.create()
            .setMethod(EPRequest.Method.post)
            .headerContentTypeJsonUtf8()
            .setUrl("config", gatewayId, "zwave", "inclusion", "start", "$timeout")
            .send()
    }

    override fun stopZWaveInclusionModeWithGatewayId(gatewayId: String): Int {
        return EPRequestBuilder.create()
            .setMethod(EPRequest.Method.post)
            .headerContentTypeJsonUtf8()
            .setUrl("config", gatewayId, "zwave", "inclusion", "stop")
            .send()
    }

    override fun startZWaveExclusionModeWithGatewayId(gatewayId: String): Int {
        return EPRequestBuilder.create()
            .setMethod(EPRequest.Method.post)
            .headerContentTypeJsonUtf8()
            .setUrl("config", gatewayId, "zwave", "exclusion", "start")
            .send()
    }

    override fun startZWaveExclusionModeWithGatewayId(gatewayId: String, timeout: Int): Int {
        return EPRequestBuilder.create()
            .setMethod(EPRequest.Method.post)
            .headerContentTypeJsonUtf8()
            .setUrl("config", gatewayId, "zwave", "exclusion", "start", "$timeout")
            .send()
    }

    override fun stopZWaveExclusionModeWithGatewayId(gatewayId: String): Int {
        return EPRequestBuilder.create()
            .setMethod(EPRequest.Method.post)
            .headerContentTypeJsonUtf8()
            .setUrl("config", gatewayId, "zwave", "exclusion", "stop")
            .send()
    }

    /**
     * The builder is kept in a variable so a body can be added afterwards, because whether one is
     * sent depends on timeout.
     */
    override fun startZWaveInclusionMode(gatewayId: String, timeout: Int): Int {
        val epRequestBuilder = EPRequestBuilder.create()
            .setMethod(EPRequest.Method.post)
            .headerContentTypeJsonUtf8()
            .setUrl("config", gatewayId, "zwave", "pairing", "inclusion", "start")

        // Only a positive timeout is sent: 60 posts {"timeout":60}, while 0 or -5 sends the POST
        // with no body at all.
        if (timeout > 0) {
            val json = JSONObject().apply {
                put("timeout", timeout)
            }

            epRequestBuilder.setPostData(json)
        }

        return epRequestBuilder.send()
    }

    override fun startZWaveExclusionMode(gatewayId: String, timeout: Int): Int {
        val epRequestBuilder = EPRequestBuilder.create()
            .setMethod(EPRequest.Method.post)
            .headerContentTypeJsonUtf8()
            .setUrl("config", gatewayId, "zwave", "pairing", "exclusion", "start")

        if (timeout > 0) {
            val json = JSONObject().apply {
                put("timeout", timeout)
            }

            epRequestBuilder.setPostData(json)
        }

        return epRequestBuilder.send()
    }

    override fun stopZWaveInclusionMode(gatewayId: String): Int {
        return EPRequestBuilder.create()
            .setMethod(EPRequest.Method.post)
            .headerContentTypeJsonUtf8()
            .setUrl("config", gatewayId, "zwave", "pairing", "inclusion", "stop")
            .send()
    }

    override fun stopZWaveExclusionMode(gatewayId: String): Int {
        return EPRequestBuilder.create()
            .setMethod(EPRequest.Method.post)
            .headerContentTypeJsonUtf8()
            .setUrl("config", gatewayId, "zwave", "pairing", "exclusion", "stop")
            .send()
    }

    /**
     * The body is the fixed JSON array [1] whatever nodeId and groupId are. This call uses
     * headerContentTypeJson rather than the UTF-8 variant the other commands use.
     */
    override fun startZwaveAssociateNodeWithGroup(gatewayId: String, nodeId: String, groupId: String): Int {
        return EPRequestBuilder.create()
            .setMethod(EPRequest.Method.post)
            .headerContentTypeJson()
            .setPostData("[1]")
            .setUrl("config", gatewayId, "zwave", "association", "nodes", nodeId, "groups", groupId)
            .send()
    }

    /**
     * No content type header and no body are set; nodeId, in the path, alone names the node.
     */
    override fun startZwaveIsFailing(gatewayId: String, nodeId: String): Int {
        return EPRequestBuilder.create()
            .setMethod(EPRequest.Method.post)
            .setUrl("config", gatewayId, "zwave", "failedDevice", nodeId)
            .send()
    }

    companion object {
        @Volatile
        private var INSTANCE: ZwaveProtocolRequestOnline? = null

        @JvmStatic
        fun getInstance(): ZwaveProtocolRequestOnline {

            // Double-checked locking: the unlocked read serves the common case, and the second
            // read inside synchronized stops two racing threads from each building an instance.
            return INSTANCE ?: synchronized(this) {
                val instance = INSTANCE ?: ZwaveProtocolRequestOnline()
                INSTANCE = instance
                instance
            }
        }
    }
}
