/*
 * Keeps the current user and gateway ids in a singleton, each set on its own and clearable with
 * null; ifHasCredentials hands both to a block as non-null strings.
 */
package com.drarefen.atlantic.middleware.manager

import com.drarefen.atlantic.extensions.ifNotNull

object MiddlewareHelper {
    private var userId: String? = null
    private var gatewayId: String? = null

    fun setUserId(userId: String?) {
        this.userId = userId
    }

    fun setGatewayId(gatewayId: String?) {
        this.gatewayId = gatewayId
    }

    fun ifHasCredentials(credentials: (String, String) -> Unit) {
        userId.ifNotNull(gatewayId) { userId: String, gatewayId: String ->
            credentials(userId, gatewayId)
        }
    }
}
