/*
 * Sends the Open Doors configuration requests. Each method fills a JSON body, hands it to a fresh
 * EPRequestBuilder chain as a POST under config/opendoors, and returns whatever Int send()
 * produces without looking at it.
 */
package com.drarefen.epos.provider.configuration.openDoors

import com.drarefen.epos.requests.EPRequest
import com.drarefen.epos.requests.EPRequestBuilder
import org.json.JSONObject

object EPOpenDoorsProtocolRequest : IOpenDoorsProtocolRequest {

    override fun startOpenDoorsDiscoverWithLogin(login: String, password: String, applicationId: String): Int {

        val postData = JSONObject()
        postData.putOpt("username", login)
        postData.putOpt("password", password)

        // The applicationId key is left out entirely when the argument is empty, so an empty
        // string never reaches the body.
        if (applicationId.isNotEmpty()) {
            postData.putOpt("applicationId", applicationId)
        }

        return EPRequestBuilder.create()
                .setMethod(EPRequest.Method.post)
                .addHeader("Content-Type", "application/json; charset=UTF-8")
                .setUrl("config", "opendoors", "tokens")
                .setPostData(postData)
                .send()

    }

    override fun startOpenDoorsDiscoverGateway(autoCreateDevices: Boolean, withGuests: Boolean): Int {
        val postData = JSONObject()
        // The autoCreateDevices flag is sent under the key scope, not under its own name;
        // startOpenDoorsDiscoverDevices does the same.
        postData.putOpt("scope", autoCreateDevices)
        postData.putOpt("withGuests", withGuests)

        return EPRequestBuilder.create()
                .setMethod(EPRequest.Method.post)
                .setUrl("config", "opendoors", "discoverGateway")
                .setPostData(postData)
                .send()
    }

    override fun startOpenDoorsDiscoverDevices(gatewayId: String, autoCreateDevices: Boolean, withGuests: Boolean): Int {
        val postData = JSONObject()
        postData.putOpt("scope", autoCreateDevices)
        postData.putOpt("withGuests", withGuests)

        // Unlike discoverGateway, the target gateway is named by gatewayId as its own URL path
        // segment ahead of discoverDevices.
        return EPRequestBuilder.create()
                .setMethod(EPRequest.Method.post)
                .setUrl("config", "opendoors", gatewayId, "discoverDevices")
                .setPostData(postData)
                .send()
    }
}
