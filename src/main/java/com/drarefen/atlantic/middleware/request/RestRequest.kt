/*
 * Makes a middleware request JSON: type becomes JSON, and the headers carry the bearer token, the
 * JSON content and accept types, the locale, gfcUid, a fresh uniqId and the platform, with no
 * SOAPAction.
 */
package com.drarefen.atlantic.middleware.request

import com.drarefen.atlantic.middleware.manager.ASoapManager
import java.util.UUID

abstract class RestRequest : MiddlewareRequest() {
    override val type = Type.JSON

    /**
     * uniqId here is a bare UUID without the action prefix that getXmlHeaders adds.
     */
    override fun getHeaders(): MutableMap<String, String> {
        val aSoapManager = ASoapManager.getInstance()
        return mutableMapOf(
                "Authorization" to "Bearer ${aSoapManager.token}",
                Pair("Content-Type", "application/json"),
                "Accept" to "application/json",
                "locale" to LOCALE_VALUE,
                "gfcUid" to GFC_UID_VALUE,
                "uniqId" to UUID.randomUUID().toString(),
                "platform" to PLATFORM_VALUE
        )
    }
}
