/*
 * These are the online DeDietrich calls, chosen by EPDeDietrichRequest.Factory when EPOSAgent is
 * not offline. Both token calls build their body with the private credentials helper, so they send
 * the same seven keys and differ only in POST versus PUT. discoverGateway sends only the setup
 * OID. Every request here sets a JSON UTF-8 content type header.
 */
package com.drarefen.epos.provider.configuration.dedietrich

import com.drarefen.epos.requests.EPRequest
import com.drarefen.epos.requests.EPRequestBuilder
import org.json.JSONException
import org.json.JSONObject

/**
 * Each call builds and sends one request under "config/dedietrich" and returns what send() gives
 * back. The outcome comes later as DeDietrichSTC* events.
 */
object DeDietrichRequestOnline : IDeDietrichRequest {

    /**
     * credentials() turns the parameters into body keys; for example, userName is sent as
     * "username" and setupOid as "setupOID". Log restriction is set on both token calls, whose
     * body carries the password, but not on discoverGateway.
     */
    @Throws(JSONException::class)
    override fun createTokenFromCredential(
        setupOid: String,
        partnerId: String,
        userName: String,
        password: String,
        brand: String,
        device: String,
        otp: String
    ): Int = EPRequestBuilder.create()
        .setMethod(EPRequest.Method.post)
        .headerContentTypeJsonUtf8()
        .setUrl("config", "dedietrich", "tokens")
        .setPostData(credentials(setupOid, partnerId, userName, password, brand, device, otp))
        .setLogRestricted(true)
        .send()

    /**
     * Same body as createTokenFromCredential, sent with PUT.
     */
    @Throws(JSONException::class)
    override fun refreshTokenFromCredential(
        setupOid: String,
        partnerId: String,
        userName: String,
        password: String,
        brand: String,
        device: String,
        otp: String
    ): Int = EPRequestBuilder.create()
        .setMethod(EPRequest.Method.put)
        .headerContentTypeJsonUtf8()
        .setUrl("config", "dedietrich", "tokens")
        .setPostData(credentials(setupOid, partnerId, userName, password, brand, device, otp))
        .setLogRestricted(true)
        .send()

    /**
     * JSONObject.put returns the same object, so this one-key body is built inline. Its key
     * "setupOID" matches the one in credentials().
     */
    override fun discoverGateway(setupOid: String): Int = EPRequestBuilder.create()
        .setMethod(EPRequest.Method.post)
        .headerContentTypeJsonUtf8()
        .setUrl("config", "dedietrich", "discoverGateway")
        .setPostData(JSONObject().put("setupOID", setupOid))
        .send()

    /**
     * Builds the token body by chaining put calls. No value is checked or trimmed, so each
     * argument is sent exactly as the caller passed it.
     */
    private fun credentials(
        setupOid: String,
        partnerId: String,
        userName: String,
        password: String,
        brand: String,
        device: String,
        otp: String
    ): JSONObject = JSONObject()
        .put("setupOID", setupOid)
        .put("partnerId", partnerId)
        .put("username", userName)
        .put("password", password)
        .put("brand", brand)
        .put("device", device)
        .put("otp", otp)
}
