package com.drarefen.epos.provider.configuration.dedietrich

import org.json.JSONException

/**
 * Token and gateway discovery of a DeDietrich account. Every method has a default that returns -1
 * and sends nothing.
 */
interface IDeDietrichRequest {

    @Throws(JSONException::class)
    fun createTokenFromCredential(
        setupOid: String,
        partnerId: String,
        userName: String,
        password: String,
        brand: String,
        device: String,
        otp: String
    ): Int = -1

    @Throws(JSONException::class)
    fun refreshTokenFromCredential(
        setupOid: String,
        partnerId: String,
        userName: String,
        password: String,
        brand: String,
        device: String,
        otp: String
    ): Int = -1

    fun discoverGateway(setupOid: String): Int = -1
}
