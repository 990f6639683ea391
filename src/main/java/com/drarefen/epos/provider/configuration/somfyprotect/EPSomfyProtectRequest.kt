/*
 * Builds the Somfy Protect requests through EPRequestBuilder and returns the Int that send()
 * yields. The token and login calls share the config/somfyprotect/tokens path: login POSTs
 * credentials there as JSON, and getTokenPut sends a PUT with no body. getToken instead reads from
 * a separate setup path with GET. Gateway discovery comes in two forms: a JSON body for
 * candidates, and a form-encoded siteId for a given site.
 */
package com.drarefen.epos.provider.configuration.somfyprotect

import com.drarefen.epos.requests.EPRequest
import com.drarefen.epos.requests.EPRequestBuilder
import org.json.JSONException
import org.json.JSONObject
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

object EPSomfyProtectRequest : ISomfyProtectRequest {

    override fun getToken(): Int {
        return EPRequestBuilder.create()
                .setMethod(EPRequest.Method.get)
                .setUrl("setup", "externalServices", "somfyprotect", "auth", "tokens", "OAUTH2")
                .send()
    }

    override fun getTokenPut(): Int {
        return EPRequestBuilder.create()
                .setMethod(EPRequest.Method.put)
                .setUrl("config", "somfyprotect", "tokens")
                .send()
    }

    @Throws(JSONException::class)
    override fun startLogin(email: String, password: String): Int {
        val postData = JSONObject()
        postData.putOpt("username", email)
        postData.putOpt("password", password)

        // The explicit JSON content type matches the JSONObject body. startDiscoverGateways sends
        // a form-encoded type instead.
        return EPRequestBuilder.create()
                .setMethod(EPRequest.Method.post)
                .addHeader("Content-Type", "application/json; charset=UTF-8")
                .setUrl("config", "somfyprotect", "tokens")
                .setPostData(postData)
                .send()
    }

    @Throws(JSONException::class)
    override fun startDiscoverGatewaysCandidates(withGuests: Boolean): Int {
        val postData = JSONObject()
        postData.putOpt("withGuests", withGuests)

        return EPRequestBuilder.create()
                .setMethod(EPRequest.Method.post)
                .addHeader("Content-Type", "application/json; charset=UTF-8")
                .setUrl("config", "somfyprotect", "discoverGatewaysCandidates")
                .setPostData(postData)
                .send()
    }

    @Throws(UnsupportedEncodingException::class)
    override fun startDiscoverGateways(siteID: String): Int {
        // URLEncoder.encode with a charset name declares UnsupportedEncodingException, which is
        // passed on to the caller. Encoding keeps characters such as & or = in siteID from
        // splitting the form field.
        return EPRequestBuilder.create()
                .setMethod(EPRequest.Method.post)
                .addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                .setUrl("config", "somfyprotect", "discoverGateway")
                .setPostData("siteId=" + URLEncoder.encode(siteID, "UTF-8"))
                .send()
    }

    override fun startDiscoverDevices(gatewayID: String): Int {
        // No body or content type is set here, so the gateway is identified only by the gatewayID
        // path segment.
        return EPRequestBuilder.create()
                .setMethod(EPRequest.Method.post)
                .setUrl("config", "somfyprotect", gatewayID, "discoverDevices")
                .send()
    }
}
