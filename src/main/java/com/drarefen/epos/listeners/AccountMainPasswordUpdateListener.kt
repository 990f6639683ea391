package com.drarefen.epos.listeners

/**
 * Outcome of a change of the main account's password.
 */
interface AccountMainPasswordUpdateListener {
    fun onAccountMainPasswordUpdate(isUpdated: Boolean)
}
