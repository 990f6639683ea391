/*
 * Keeps an in-memory cache of execution and device history entries fetched from the server, and
 * tells registered listeners when entries are created, replaced or wiped. Each request method
 * parses a JSON response and passes every entry through addExecution, which replaces the entry
 * with the same id or appends a new one. For execution entries, addExecution first updates device
 * and action-group state. Poll events also drive the cache: a deletion event empties it, and an
 * execution reaching QUEUED_GATEWAY_SIDE, COMPLETED or FAILED triggers a fetch of that execution's
 * history. initialize must run before poll events are delivered, and clear drops listeners and
 * entries, then stops polling delivery.
 */
package com.drarefen.epos.manager

import com.drarefen.epos.enums.EPExecutionState
import com.drarefen.epos.events.Event
import com.drarefen.epos.extension.request
import com.drarefen.epos.listeners.EventListener
import com.drarefen.epos.models.EPDeviceHistory
import com.drarefen.epos.models.EPError
import com.drarefen.epos.models.EPExecutionHistory
import com.drarefen.epos.models.EPHistory
import com.drarefen.epos.models.EventPoll
import com.drarefen.epos.provider.history.EPHistoryRequest
import com.drarefen.epos.requests.EPRequest

import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.LinkedHashMap
import java.util.LinkedHashSet

import org.json.JSONArray
import org.json.JSONObject

/**
 * The constructor is private, so the only instance is the lazily created one in the companion
 * object.
 */
class EPHistoryManager private constructor() : EPOSManager, EventListener {

    override fun initialize() {
        PollManager.getInstance().registerEventListener(instance)
    }

    override fun clear() {
        synchronized(mLock) {
            _historyListeners.clear()
            _histories.clear()
        }

        PollManager.getInstance().unregisterEventListener(instance)
    }

    /**
     * onHistoryCreated fires for an id not yet cached, onHistoryUpdated when a cached id is
     * replaced, and onHistoriesDeleted after the whole cache is emptied.
     */
    interface EPHistoryListener {
        fun onHistoryCreated(ePHistory: EPHistory)
        fun onHistoriesDeleted()
        fun onHistoryUpdated(ePHistory: EPHistory)
    }

    private val mLock = Any()
    /**
     * A synchronized set still needs a manual lock while iterating, which is why the notify
     * methods lock the set itself. Insertion order is kept, so listeners are called in
     * registration order, and registering the same listener twice has no effect.
     */
    private val _historyListeners: MutableSet<EPHistoryListener> =
        Collections.synchronizedSet(LinkedHashSet())
    /**
     * addExecution keeps at most one entry per id, in the order ids were first added.
     */
    private val _histories = mutableListOf<EPHistory>()

    val histories: List<EPHistory>
        get() = _histories
    val executionHistories: List<EPExecutionHistory>
        get() = _histories.filterIsInstance<EPExecutionHistory>()
    val deviceHistories: List<EPDeviceHistory>
        get() = _histories.filterIsInstance<EPDeviceHistory>()

    fun registerListener(listener: EPHistoryListener) {
        synchronized(_historyListeners) { _historyListeners.add(listener) }
    }

    fun unregisterListener(listener: EPHistoryListener) {
        synchronized(_historyListeners) { _historyListeners.remove(listener) }
    }

    /**
     * Listeners run synchronously on the caller's thread while the set's lock is held.
     */
    internal fun notifyHistoryCreated(ePHistory: EPHistory) {
        synchronized(_historyListeners) {
            for (listener in _historyListeners) {
                listener.onHistoryCreated(ePHistory)
            }
        }
    }

    internal fun notifyHistoryUpdated(ePHistory: EPHistory) {
        synchronized(_historyListeners) {
            for (listener in _historyListeners) {
                listener.onHistoryUpdated(ePHistory)
            }
        }
    }

    internal fun notifyHistoriesDeleted() {
        synchronized(_historyListeners) {
            for (listener in _historyListeners) {
                listener.onHistoriesDeleted()
            }
        }
    }

    /**
     * Groups entries by local calendar day, with each key set to 01:00:00.000 of that day. For
     * example, entries at 14:37 and 22:05 on the same day share one list. The LinkedHashMap keeps
     * days in the order their first entry appears in histories.
     */
    fun getHistoryByDay(): Map<Date, List<EPHistory>> {
        val histories: MutableMap<Date, MutableList<EPHistory>> = LinkedHashMap()
        synchronized(mLock) {
            for (item in this.histories) {
                val cal = Calendar.getInstance()
                cal.timeInMillis = item.eventTime
                cal[Calendar.HOUR_OF_DAY] = 1
                cal[Calendar.MINUTE] = 0
                cal[Calendar.SECOND] = 0
                cal[Calendar.MILLISECOND] = 0
                val date = Date(cal.timeInMillis)
                var currentList = histories[date]
                if (currentList == null) {
                    currentList = mutableListOf()
                    histories[date] = currentList
                }
                currentList.add(item)
            }
        }

        return histories
    }

    /**
     * If the response has a deviceEvent object, it is cached and then passed to onSuccess;
     * otherwise onError receives OBJECT_NOT_PRESENT. Both callbacks default to doing nothing.
     */
    fun requestDeviceEventHistory(
        eventId: String,
        onSuccess: (EPDeviceHistory) -> Unit = {},
        onError: (EPError) -> Unit = {}
    ): Int {
        return EPHistoryRequest.getDeviceHistory(eventId).request({ result ->
            val jsonObject = JSONObject(result)
            if (jsonObject.has("deviceEvent")) {
                val event = jsonObject.getJSONObject("deviceEvent").run {
                    EPDeviceHistory(this)
                }
                // Caching happens before onSuccess, so listeners are notified first and the
                // callback already finds the entry in histories.
                addExecution(event)
                onSuccess(event)
            } else {
                onError(OBJECT_NOT_PRESENT)
            }
        }, { _, ePError ->
            onError(ePError)
        })
    }

    fun requestExecutionHistory(
        execId: String,
        onSuccess: (EPExecutionHistory) -> Unit,
        onError: (EPError) -> Unit = {}
    ): Int {
        return EPHistoryRequest.getHistoryExecution(execId).request({ result ->
            val jsonObject = JSONObject(result)
            if (jsonObject.has("execution")) {
                val event = jsonObject.getJSONObject("execution").run {
                    EPExecutionHistory(this)
                }
                addExecution(event)
                onSuccess(event)
            } else {
                onError(OBJECT_NOT_PRESENT)
            }
        }, { _, ePError ->
            onError(ePError)
        })
    }

    fun requestExecutionHistories(
        onSuccess: (List<EPExecutionHistory>) -> Unit,
        onError: (EPError) -> Unit
    ): Int {
        // The response must be a top-level JSON array. Each element is built through the
        // JSONObject constructor, which is looked up by reflection. An element is dropped only
        // when NoSuchMethodException is thrown.
        return EPHistoryRequest.getExecutionsHistory().request({ result ->
            val jsonArray = JSONArray(result)
            val list: MutableList<EPExecutionHistory?> = ArrayList<EPExecutionHistory?>()

            for (i in 0..<jsonArray.length()) {
                val json = jsonArray.optJSONObject(i)

                var history: EPExecutionHistory? = null
                try {
                    val constructor =
                        EPExecutionHistory::class.java.getConstructor(JSONObject::class.java)
                    history = constructor.newInstance(json)
                } catch (t: NoSuchMethodException) {
                    // entries that can't be built are skipped
                }

                if (history != null) {
                    list.add(history)
                }
            }

            // list only ever receives non-null items, so this loop just copies them into a
            // non-null-typed list.
            val nonNullList = mutableListOf<EPExecutionHistory>()

            for (item in list) {
                if (item != null) {
                    nonNullList.add(item)
                }
            }

            // Listeners get one created or updated call per entry before onSuccess gets the whole
            // list.
            for (item in nonNullList) {
                addExecution(item)
            }
            onSuccess(nonNullList)
        }, { _, ePError ->
            onError(ePError)
        })
    }

    override fun onFetchError(
        error: EPRequest.Error,
        errorCode: Int,
        details: String,
        epError: EPError
    ) {
        super.onFetchError(error, errorCode, details, epError)
    }

    override fun onEventReceived(eventPoll: EventPoll) {
        val eventName = eventPoll.eventName

        // Any other event name is ignored.
        when (eventName) {
            "HistoryDeletedEvent" -> onHistoryDeleted(eventPoll)
            "ExecutionStateChangedEvent" -> onExecutionStateChanged(eventPoll)
        }
    }

    override fun onEventReceived(event: Event) {
    }

    private fun processDeviceHistory(history: List<EPDeviceHistory>) {
    }

    /**
     * A linear scan by id decides between replace and append.
     */
    private fun addExecution(history: EPHistory) {
        var index = -1
        for (i in 0..<_histories.size) {
            val item = _histories[i]
            if (item.id == history.id) {
                index = i
                break
            }
        }

        // Device and action-group state are updated before listeners hear about the entry.
        if (history is EPExecutionHistory) {
            processExecutionHistory(history)
        }

        if (index != -1) {
            _histories[index] = history
            notifyHistoryUpdated(history)
        } else {
            _histories.add(history)
            notifyHistoryCreated(history)
        }
    }

    /**
     * For every command whose device URL has no remaining executions, the devices are marked not
     * executing and the URL is recorded. Device and action-group listeners are notified once at
     * the end, even when commands is empty. For example, commands on URLs A, A and B with no
     * executions give updatedUrls [A, A, B], and the device event carries [A, B].
     */
    private fun processExecutionHistory(history: EPExecutionHistory) {
        val commands = history.commands
        val updatedUrls = mutableListOf<String>()

        for (command in commands) {
            // This runs once per command, always with the same id and time.
            ActionGroupManager.getInstance().setActionGroupStopExecuting(
                history.id,
                history.eventTime
            )

            val executions = EPExecutionManager.getInstance()
                .getExecutionForDeviceUrl(command.deviceUrl)

            if (executions.isEmpty()) {
                DeviceManager.getInstance().setDevicesExecuting(
                    command.deviceUrl,
                    false,
                    history.eventTime,
                    history.id,
                    null
                )
                updatedUrls.add(command.deviceUrl)
            }

            // Failure is set only when failureType equals NO_FAILURE.
            if (command.failureType == "NO_FAILURE") {
                DeviceManager.getInstance().getDeviceByUrl(command.deviceUrl)?.let {
                    it.setFailure(command.failureType, history.eventTime)
                }
            }
        }

        ActionGroupManager.getInstance().notifyListeners()
        DeviceManager.getInstance().notifyDeviceEvent(updatedUrls.distinct())
    }

    /**
     * The fetched result is discarded, and errors go to the default empty onError.
     */
    private fun removeExecutionAndGetHistory(execId: String) {
        // requestExecutionHistory already caches the entry and notifies listeners.
        requestExecutionHistory(execId, { _ -> })
    }

    private fun onExecutionStateChanged(event: EventPoll) {
        // Three states lead to the same fetch; every other state is ignored.
        when (event.eventNewState) {
            EPExecutionState.QUEUED_GATEWAY_SIDE -> removeExecutionAndGetHistory(event.execId)
            EPExecutionState.COMPLETED -> removeExecutionAndGetHistory(event.execId)
            EPExecutionState.FAILED -> removeExecutionAndGetHistory(event.execId)
            else -> {}
        }
    }

    private fun onHistoryDeleted(event: EventPoll) {
        // The cache is cleared and listeners are notified while mLock is held, so getHistoryByDay
        // cannot run in between.
        synchronized(mLock) {
            _histories.clear()
            notifyHistoriesDeleted()
        }
    }

    companion object {

        /**
         * Passed to onError when a response lacks its expected key.
         */
        private val OBJECT_NOT_PRESENT =
            EPError("OBJECT_NOT_PRESENT", "Object not present inside JSON")

        @JvmStatic
        val instance: EPHistoryManager by lazy { EPHistoryManager() }
    }
}
