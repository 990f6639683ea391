package com.drarefen.epos.listeners

/**
 * Outcome of a request for the user's JWT token.
 */
interface GetJWTTokenListener {
    fun onJWTTokenReceived(jwtToken: String)

    fun onJWTTokenError()
}
