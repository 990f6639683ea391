package com.drarefen.atlantic.middleware.request.rest

import com.android.volley.Request
import com.drarefen.atlantic.middleware.request.RestRequest

/**
 * Asks the middleware's token endpoint (its host's /token) for an application token: an OAuth2
 * client-credentials grant sent as a form. The answer is JSON with access_token and expires_in.
 */
class GetTokenRequest : RestRequest() {
    override val method: Int = Request.Method.POST
    override val action: String = "token"
    override val basePath: String? = null

    override val url: String
        get() = super.url.substringBefore("/gam/") + "/" + action

    override fun getHeaders(): MutableMap<String, String> = mutableMapOf(
        "Content-Type" to "application/x-www-form-urlencoded",
        "Accept" to "application/json"
    )

    override fun getBody(): String = "grant_type=client_credentials"
}
