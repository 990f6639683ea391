package com.drarefen.epos.manager

import android.os.Handler
import android.os.Looper
import com.drarefen.epos.listeners.SessionManagerListener
import com.drarefen.epos.models.local.EPLoginCredential
import com.drarefen.epos.provider.auth.EPAuthenticatorRequest
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The session opened by a login: the connection to the network and to the server as polling sees
 * them, a new login when the session expires, and the logout.
 *
 * The listeners are called on the main thread.
 */
class SessionManager private constructor() : EPOSManager {

    enum class InternetConnectionState {
        CONNECTION_AVAILABLE,
        CONNECTION_NOT_AVAILABLE
    }

    enum class ServerConnectionState {
        SERVER_AVAILABLE,
        SERVER_NOT_AVAILABLE
    }

    private val listeners = CopyOnWriteArrayList<SessionManagerListener>()
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /** The credential of the open session, null when none is open. */
    @Volatile
    private var credential: EPLoginCredential? = null

    @Volatile
    private var relogging = false

    /** Whether the server can be reached; a change is told to the listeners. */
    @Volatile
    var connectionState: InternetConnectionState = InternetConnectionState.CONNECTION_AVAILABLE
        set(value) {
            if (field != value) {
                field = value
                notify { it.onConnectionStateChanged(value) }
            }
        }

    /** Whether the server works; a change is told to the listeners. */
    @Volatile
    var serverConnectionState: ServerConnectionState = ServerConnectionState.SERVER_AVAILABLE
        set(value) {
            if (field != value) {
                field = value
                notify { it.onServerStateChanged(value) }
            }
        }

    /** TRUE while a session is open. */
    val isLoggedIn: Boolean
        get() = credential != null

    override fun initialize() {
    }

    /**
     * Forgets the session; the listeners stay registered.
     */
    override fun clear() {
        credential = null
        relogging = false
    }

    // --
    // region -- Session
    // --

    /**
     * A login succeeded with [credential].
     */
    internal fun onLoggedIn(credential: EPLoginCredential) {
        this.credential = credential
        connectionState = InternetConnectionState.CONNECTION_AVAILABLE
        serverConnectionState = ServerConnectionState.SERVER_AVAILABLE
    }

    /**
     * The server refused the session: the credential is sent again; the listeners hear
     * userReloged when that works, sessionExpired otherwise.
     */
    internal fun onSessionExpired() {
        val current = credential
        if (current == null) {
            notify { it.sessionExpired() }
            return
        }
        if (relogging) {
            return
        }
        relogging = true
        InitManager.getInstance().login(current, {
            relogging = false
            notify { it.userReloged() }
            PollManager.getInstance().startPolling()
        }, { _, _ ->
            relogging = false
            credential = null
            notify { it.sessionExpired() }
        })
    }

    /**
     * Stops polling, closes the session on the server, then tells the listeners the user is
     * logged out, whatever the server answered.
     */
    fun startLogout() {
        PollManager.getInstance().unregisterFromServer()
        credential = null
        EPAuthenticatorRequest.logout().awaitAnswer({ _, _ ->
            notify { it.userIsLoggedOut(true) }
        }, {
            notify { it.userIsLoggedOut(true) }
        })
    }

    // --
    // endregion -- Session
    // --

    // --
    // region -- Listeners
    // --

    fun registerLogoutListener(listener: SessionManagerListener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    fun unregisterLogoutListener(listener: SessionManagerListener) {
        listeners.remove(listener)
    }

    private fun notify(call: (SessionManagerListener) -> Unit) {
        mainHandler.post { listeners.forEach(call) }
    }

    // --
    // endregion -- Listeners
    // --

    companion object {
        @Volatile
        private var INSTANCE: SessionManager? = null

        @JvmStatic
        fun getInstance(): SessionManager =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: SessionManager().also { INSTANCE = it }
            }
    }
}
