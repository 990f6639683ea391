package com.drarefen.epos.listeners

import com.drarefen.epos.manager.SessionManager

/**
 * State of the user's session and of the connections it needs.
 */
interface SessionManagerListener {
    fun sessionExpired()

    fun onConnectionStateChanged(connectionState: SessionManager.InternetConnectionState)

    fun onServerStateChanged(serverConnectionState: SessionManager.ServerConnectionState)

    fun userIsLoggedOut(loggedOut: Boolean)

    /** The session was opened again after it had expired. */
    fun userReloged()
}
