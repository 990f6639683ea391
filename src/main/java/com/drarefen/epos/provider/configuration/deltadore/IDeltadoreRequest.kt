package com.drarefen.epos.provider.configuration.deltadore

/**
 * Token of a Delta Dore account. Every method has a default that returns -1 and sends nothing.
 */
interface IDeltadoreRequest {

    fun startRefreshToken(): Int = -1
}
