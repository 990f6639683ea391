/*
 * Implements each EPOSRequestManager start method as one EPRequestBuilder chain: method (GET when
 * unset), path segments, optional JSON body, then send(), whose id or -1 is returned unchanged.
 * Group addresses and user ids pass through encodeUtf8; gateway, protocol, listener and execution
 * ids go into the path as given. One shared instance is created lazily by getInstance.
 */
package com.drarefen.epos.requests

import com.drarefen.epos.extension.encodeUtf8
import com.drarefen.epos.models.Action
import com.drarefen.epos.sendable.SendableHelper
import org.json.JSONArray
import org.json.JSONObject

/**
 * Sends the requests of [EPOSRequestManager] to the cloud API. The paths are listed in
 * [EPRequestBuilder].
 */
class EPOSRequestManagerOnline private constructor() : EPOSRequestManager() {

    override fun startGetPlaces(): Int = EPRequestBuilder.create()
        .setUrl("setup", "places")
        .send()

    /**
     * The explicit header matches the Content-Type the JSONObject body would get by default; in
     * send() an added header wins over that default.
     */
    override fun startCreateGroup(gatewayId: String, protocolId: String, label: String, controllable: String): Int {
        val postData = JSONObject()
        postData.put("label", label)
        postData.put("controllableName", controllable)
        return EPRequestBuilder.create()
            .setMethod(EPRequest.Method.post)
            .headerContentTypeJsonUtf8()
            .setUrl("setup", "gateways", gatewayId, "protocols", protocolId, "groups")
            .setPostData(postData)
            .send()
    }

    /**
     * Only groupAddress is encoded, because the builder joins segments exactly as given.
     */
    override fun startGetDevicesFromGroup(gatewayId: String, protocolId: String, groupAddress: String): Int =
        EPRequestBuilder.create()
            .setUrl("setup", "gateways", gatewayId, "protocols", protocolId, "groups", groupAddress.encodeUtf8(), "devices")
            .send()

    override fun startDeleteAccount(userId: String): Int = EPRequestBuilder.create()
        .setMethod(EPRequest.Method.delete)
        .setUrl("enduser", userId.encodeUtf8())
        .send()

    override fun startGetApiVersion(): Int = EPRequestBuilder.create()
        .setUrl("apiVersion")
        .send()

    /**
     * Register, fetch and unregister are all bodiless POSTs; the id from the register answer goes
     * into the path of the other two.
     */
    override fun startRegisterEventListener(): Int = EPRequestBuilder.create()
        .setMethod(EPRequest.Method.post)
        .setUrl("events", "register")
        .send()

    override fun startFetchEvents(listenerId: String): Int = EPRequestBuilder.create()
        .setMethod(EPRequest.Method.post)
        .setUrl("events", listenerId, "fetch")
        .send()

    override fun startUnregisterEventListener(listenerId: String): Int = EPRequestBuilder.create()
        .setMethod(EPRequest.Method.post)
        .setUrl("events", listenerId, "unregister")
        .send()

    /**
     * Label and actions travel in one body, the actions as a JSONArray built from
     * SendableHelper.formatSendables(actions).
     */
    override fun startApplyActions(label: String, actions: List<Action>): Int {
        val postData = JSONObject()
        postData.put("label", label)
        postData.put("actions", JSONArray(SendableHelper.formatSendables(actions)))
        return EPRequestBuilder.create()
            .setMethod(EPRequest.Method.post)
            .headerContentTypeJsonUtf8()
            .setUrl("exec", "apply")
            .setPostData(postData)
            .send()
    }

    /**
     * DELETE carries no body, so execId in the path is all the server gets.
     */
    override fun startCancelExecution(execId: String): Int = EPRequestBuilder.create()
        .setMethod(EPRequest.Method.delete)
        .setUrl("exec", "current", "setup", execId)
        .send()

    companion object {
        @Volatile
        private var INSTANCE: EPOSRequestManagerOnline? = null

        @JvmStatic
        fun getInstance(): EPOSRequestManagerOnline =
            INSTANCE ?: synchronized(this) {
                // Checked again under the lock, so two threads that both pass the first read still
                // create only one instance.
                INSTANCE ?: EPOSRequestManagerOnline().also { INSTANCE = it }
            }
    }
}
