package com.drarefen.epos.provider.configuration.deltadore

import com.drarefen.epos.requests.EPRequest
import com.drarefen.epos.requests.EPRequestBuilder

/**
 * Builds and sends the request and returns what send() gives back. The outcome comes later as a
 * DeltadoreRefreshCurrentToken* event.
 */
object DeltadoreRequestOnline : IDeltadoreRequest {

    /**
     * Sent with PUT and no body.
     */
    override fun startRefreshToken(): Int = EPRequestBuilder.create()
        .setMethod(EPRequest.Method.put)
        .setUrl("config", "deltadore", "tokens")
        .send()
}
