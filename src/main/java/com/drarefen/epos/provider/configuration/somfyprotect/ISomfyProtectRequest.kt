package com.drarefen.epos.provider.configuration.somfyprotect

import org.json.JSONException
import java.io.UnsupportedEncodingException

/**
 * Each default returns -1 and sends nothing, so an implementation overrides only the calls it
 * supports.
 */
interface ISomfyProtectRequest {

    /**
     * Request to get an oauth2 token.
     */
    fun getToken(): Int {
        return -1
    }

    /**
     * Request to set new Somfy Protect Token.
     */
    fun getTokenPut(): Int {
        return -1
    }

    /**
     * Request to discover devices.
     *
     * @param gatewayID : gateway identifier
     */
    fun startDiscoverDevices(gatewayID: String): Int {
        return -1
    }

    /**
     * Request to discover gateways.
     *
     * @param siteID : site identifier
     */
    @Throws(UnsupportedEncodingException::class)
    fun startDiscoverGateways(siteID: String): Int {
        // The declared exception matters only for an override that URL-encodes siteID. This
        // default never throws.
        return -1
    }

    /**
     * Request to discover gateways candidates.
     *
     * @param withGuest : with guest status
     */
    @Throws(JSONException::class)
    fun startDiscoverGatewaysCandidates(withGuest: Boolean): Int {
        // Here too, the declared JSONException only applies when an override builds a JSON body.
        return -1
    }

    /**
     * Request to log in to Somfy Protect system.
     *
     * @param email    : email address
     * @param password : password
     */
    @Throws(JSONException::class)
    fun startLogin(email: String, password: String): Int {
        return -1
    }
}
