package com.drarefen.epos.manager

import android.os.Handler
import android.os.Looper
import com.drarefen.epos.EPOS
import com.drarefen.epos.agent.EPOSAgent
import com.drarefen.epos.events.EventFactory
import com.drarefen.epos.extension.toEPError
import com.drarefen.epos.listeners.EventListener
import com.drarefen.epos.models.EposError
import com.drarefen.epos.models.EventPoll
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONArray
import org.json.JSONObject

/**
 * Polls the events of the setup while a session is open: it registers an event listener on the
 * server, then fetches its events every [setWaitingDuration] milliseconds and gives each one to
 * the listeners, as an [EventPoll] and, when its name is known, as an
 * [com.drarefen.epos.events.Event].
 *
 * A fetch that gets no answer marks the connection lost ([SessionManager.connectionState]) and the
 * polling goes on; a refused session (401) makes [SessionManager] log in again; any other refusal
 * registers a new listener. Nothing is polled in demo mode.
 *
 * Runs on the main thread; the listeners are called there.
 */
class PollManager private constructor() : EPOSManager {

    private val listeners = CopyOnWriteArrayList<EventListener>()
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
    private val fetchRunnable = Runnable { fetch() }

    /** Id of the event listener registered on the server. */
    @Volatile
    private var registrationId: String? = null

    @Volatile
    private var isPolling = false

    /** TRUE while a register or fetch request awaits its answer. */
    @Volatile
    private var requestPending = false

    @Volatile
    private var waitingDuration: Long = DEFAULT_WAITING_DURATION

    override fun initialize() {
    }

    /**
     * Stops polling and forgets the server's listener; the event listeners stay registered.
     */
    override fun clear() {
        stopPolling()
        registrationId = null
    }

    // --
    // region -- Listeners
    // --

    fun registerEventListener(listener: EventListener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    fun unregisterEventListener(listener: EventListener) {
        listeners.remove(listener)
    }

    // --
    // endregion -- Listeners
    // --

    // --
    // region -- Polling
    // --

    /**
     * @param waitingDuration time between two fetches, in milliseconds
     */
    fun setWaitingDuration(waitingDuration: Long) {
        this.waitingDuration = waitingDuration
    }

    /**
     * TRUE once the server has given the id of the event listener.
     */
    fun hasRegistrationId(): Boolean = registrationId != null

    /**
     * Starts polling, when a session is open outside demo mode and polling has not started.
     */
    fun startPolling() {
        if (EPOSAgent.isOffLine() || !SessionManager.getInstance().isLoggedIn || isPolling) {
            return
        }
        isPolling = true
        schedule(0)
    }

    fun stopPolling() {
        isPolling = false
        mainHandler.removeCallbacks(fetchRunnable)
    }

    /**
     * Stops polling and removes the event listener from the server.
     */
    internal fun unregisterFromServer() {
        stopPolling()
        registrationId?.let {
            EPOSAgent.getEPOSRequestManagerFactory().requestManager.startUnregisterEventListener(it)
        }
        registrationId = null
    }

    private fun schedule(delay: Long) {
        mainHandler.removeCallbacks(fetchRunnable)
        mainHandler.postDelayed(fetchRunnable, delay)
    }

    /**
     * Registers the event listener when there is none yet, else fetches its events.
     */
    private fun fetch() {
        if (!isPolling || requestPending) {
            return
        }
        val requests = EPOSAgent.getEPOSRequestManagerFactory().requestManager
        val listenerId = registrationId
        requestPending = true
        if (listenerId == null) {
            requests.startRegisterEventListener().awaitAnswer({ content, _ ->
                requestPending = false
                registrationId = runCatching { JSONObject(String(content, Charsets.UTF_8)).optString("id") }.getOrNull()?.ifEmpty { null }
                onAnswer()
                if (isPolling) {
                    schedule(0)
                }
            }, { onError(it) })
        } else {
            requests.startFetchEvents(listenerId).awaitAnswer({ content, _ ->
                requestPending = false
                onAnswer()
                dispatch(String(content, Charsets.UTF_8))
                if (isPolling) {
                    schedule(waitingDuration)
                }
            }, { onError(it) })
        }
    }

    private fun onAnswer() {
        val session = SessionManager.getInstance()
        session.connectionState = SessionManager.InternetConnectionState.CONNECTION_AVAILABLE
        session.serverConnectionState = SessionManager.ServerConnectionState.SERVER_AVAILABLE
    }

    private fun onError(error: EposError.Network) {
        requestPending = false
        val epError = error.content.toEPError()
        listeners.forEach { it.onFetchError(error.errorType, error.statusCode, error.details, epError) }
        val session = SessionManager.getInstance()
        when {
            error.statusCode == 401 -> {
                stopPolling()
                registrationId = null
                session.onSessionExpired()
                return
            }
            error.statusCode == 0 ->
                session.connectionState = SessionManager.InternetConnectionState.CONNECTION_NOT_AVAILABLE
            error.statusCode >= 500 ->
                session.serverConnectionState = SessionManager.ServerConnectionState.SERVER_NOT_AVAILABLE
            else -> registrationId = null
        }
        if (isPolling) {
            schedule(waitingDuration)
        }
    }

    /**
     * Gives each event of the fetched array to the listeners.
     */
    private fun dispatch(content: String) {
        val events = try {
            JSONArray(content.ifBlank { "[]" })
        } catch (e: Exception) {
            EPOS.log.e(TAG, "Events not read: $e")
            return
        }
        for (i in 0 until events.length()) {
            val json = events.optJSONObject(i) ?: continue
            val eventPoll = EventPoll(json)
            val event = EventFactory.create(json)
            listeners.forEach { listener ->
                listener.onEventReceived(eventPoll)
                event?.let { listener.onEventReceived(it) }
            }
        }
    }

    // --
    // endregion -- Polling
    // --

    companion object {
        private const val TAG = "PollManager"

        /** Time between two fetches unless set otherwise, in milliseconds. */
        const val DEFAULT_WAITING_DURATION = 2000L

        @Volatile
        private var INSTANCE: PollManager? = null

        @JvmStatic
        fun getInstance(): PollManager =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: PollManager().also { INSTANCE = it }
            }
    }
}
