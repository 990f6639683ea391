/*
 * Asks for a Deltadore token refresh and tells a TokenListener once the request fails or a
 * completion or failure event arrives.
 */
package com.drarefen.epos.configurator.ogp

import com.drarefen.epos.extension.request
import com.drarefen.epos.extension.waitForEvent
import com.drarefen.epos.models.EPError
import com.drarefen.epos.provider.configuration.deltadore.EPDeltadoreRequest

object EPDeltaDoreConfigurator {

    interface TokenListener {
        fun refreshTokenComplete()
        /**
         * Gets null when the failure event arrives, and the request's own error when the request's
         * error callback runs.
         */
        fun refreshTokenFailed(epError: EPError?)
    }

    fun startRefreshToken(listener: TokenListener) {
        EPDeltadoreRequest.startRefreshToken().request({
            // Completion is only known once the matching event arrives
            waitForEvent(Pair("DeltadoreRefreshCurrentTokenCompletedEvent", "DeltadoreRefreshCurrentTokenFailedEvent"),
                { listener.refreshTokenComplete() },
                { listener.refreshTokenFailed(null) })
        },
        { _, error ->
            listener.refreshTokenFailed(error)
        })
    }

}
