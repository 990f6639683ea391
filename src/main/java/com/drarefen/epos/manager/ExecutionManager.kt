package com.drarefen.epos.manager

import android.os.Handler
import android.os.Looper
import com.drarefen.epos.agent.EPOSAgent
import com.drarefen.epos.device.overkiz.AtlanticPassAPCHeatPump
import com.drarefen.epos.device.overkiz.AtlanticPassAPCHeatingAndCoolingZone
import com.drarefen.epos.enums.EPExecutionState
import com.drarefen.epos.events.Event
import com.drarefen.epos.events.ExecutionEvent
import com.drarefen.epos.extension.request
import com.drarefen.epos.listeners.EventListener
import com.drarefen.epos.listeners.ExecutionManagerListener
import com.drarefen.epos.models.Action
import com.drarefen.epos.models.ActionGroup
import com.drarefen.epos.models.EPError
import com.drarefen.epos.models.EPExecution
import com.drarefen.epos.models.EPExecutionSubType
import com.drarefen.epos.models.EventPoll
import com.drarefen.epos.models.FailedCommand
import com.drarefen.epos.utils.StringUtils
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Runs actions on the devices of the setup and follows each execution until it ends.
 *
 * [apply] returns at once the execution's local id (a uuid). The listeners registered for that id,
 * and those registered for every execution, then hear its state changes, its completion or its
 * failure: `(uuid, execId, ...)`, where execId is the server's id of the execution.
 *
 * Online, the actions are sent through the request manager, whose answer gives the execId; the
 * state changes then arrive as polled ExecutionStateChangedEvents. In demo mode (the SDK is
 * offline, or the caller passes the demo flag) the execution runs here: each device takes the
 * states its commands lead to, the device listeners hear them, and the execution completes.
 */
class ExecutionManager private constructor() : EPOSManager, EventListener {

    /**
     * An execution started by [apply] and not ended yet.
     */
    private class Execution(
        val uuid: String,
        val actions: List<Action>,
        val label: String,
        val closeAfterCommand: Boolean,
        val startTime: Long
    ) {
        /** Server's id of the execution, null until the answer to the request comes. */
        var execId: String? = null
        var state: EPExecutionState = EPExecutionState.INITIALIZED
    }

    private val lock = Any()
    private val executions: MutableMap<String, Execution> = linkedMapOf()
    private val globalListeners = CopyOnWriteArrayList<ExecutionManagerListener>()
    private val executionListeners: MutableMap<String, CopyOnWriteArrayList<ExecutionManagerListener>> = hashMapOf()

    /** State changes polled before the answer that gives their execution's execId, by execId. */
    private val earlyEvents: MutableMap<String, MutableList<ExecutionEvent.StateChanged>> = hashMapOf()

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    // --
    // region -- EPOSManager
    // --

    override fun initialize() {
        PollManager.getInstance().registerEventListener(this)
    }

    /**
     * Forgets the executions under way and every listener; no event reaches this manager until
     * [initialize].
     */
    override fun clear() {
        PollManager.getInstance().unregisterEventListener(this)
        synchronized(lock) {
            executions.clear()
            executionListeners.clear()
            earlyEvents.clear()
        }
        globalListeners.clear()
    }

    // --
    // endregion -- EPOSManager
    // --

    // --
    // region -- Apply
    // --

    /**
     * Runs [actions] as one execution.
     *
     * @param label label of the execution, shown in the history
     * @param closeAfterCommand TRUE to drop the listeners registered for this execution once it
     * ends; otherwise they stay until unregistered
     * @param demo TRUE to run the execution locally, as in demo mode (it always is while the SDK
     * is offline)
     * @return the local id of the execution
     */
    @JvmOverloads
    fun apply(actions: List<Action>, label: String?, closeAfterCommand: Boolean = false, demo: Boolean = false): String {
        val execution = Execution(StringUtils.createUID(), actions.toList(), label ?: "", closeAfterCommand, System.currentTimeMillis())
        synchronized(lock) { executions[execution.uuid] = execution }
        setDevicesExecuting(execution, true, null)

        if (demo || EPOSAgent.isOffLine()) {
            runLocally(execution)
        } else {
            send(execution)
        }
        return execution.uuid
    }

    /**
     * Runs one action, see [apply].
     */
    @JvmOverloads
    fun apply(action: Action, label: String?, closeAfterCommand: Boolean = false, demo: Boolean = false): String =
        apply(listOf(action), label, closeAfterCommand, demo)

    /**
     * Demo mode: the execution gets its uuid as execId and runs on the main thread once the
     * caller has had the uuid (so a listener registered right after [apply] hears it). Each
     * device takes the states its commands lead to, one command after the other (each sees the
     * states of those before it), then the execution completes. The zones of a heat pump (boiler,
     * zone control) take its commands too: they follow its operating mode.
     */
    private fun runLocally(execution: Execution) {
        execution.execId = execution.uuid
        mainHandler.post {
            changeState(execution, EPExecutionState.IN_PROGRESS)
            val deviceManager = DeviceManager.getInstance()
            for (action in execution.actions) {
                val device = deviceManager.getDeviceByUrl(action.deviceUrl) ?: continue
                val zones = (device as? AtlanticPassAPCHeatPump)?.associatedDevice?.filterIsInstance<AtlanticPassAPCHeatingAndCoolingZone>().orEmpty()
                for (command in action.commands.orEmpty()) for (taker in listOf(device) + zones) {
                    val states = taker.getStateFromCommandList(listOf(command)).orEmpty().filterNotNull()
                    states.forEach { taker.addState(it) }
                    if (states.isNotEmpty()) {
                        deviceManager.notifyDeviceStateChanged(taker.deviceUrl, states)
                    }
                }
            }
            complete(execution)
        }
    }

    /**
     * Online: sends the actions; the answer {"execId": "..."} ties the execution to the events
     * that follow. A request that can't be sent or fails ends the execution as failed.
     */
    private fun send(execution: Execution) {
        val requestId: Int = EPOSAgent.getEPOSRequestManagerFactory().getRequestManager()
            .startApplyActions(execution.label, execution.actions)
        if (requestId == -1) {
            mainHandler.post { fail(execution, FAILURE_NOT_SENT, null, null) }
            return
        }
        requestId.request({ result ->
            val execId = try {
                JSONObject(result).optString("execId")
            } catch (e: JSONException) {
                ""
            }
            if (execId.isEmpty()) {
                fail(execution, FAILURE_NO_EXEC_ID, null, null)
            } else {
                onExecutionSent(execution, execId)
            }
        }, { error, epError ->
            fail(execution, error.name, null, epError)
        })
    }

    private fun onExecutionSent(execution: Execution, execId: String) {
        val pending = synchronized(lock) {
            execution.execId = execId
            earlyEvents.remove(execId).also {
                if (executions.values.none { e -> e.execId == null }) earlyEvents.clear()
            }
        }
        pending?.forEach { onStateChanged(it) }
    }

    // --
    // endregion -- Apply
    // --

    // --
    // region -- Executions
    // --

    /**
     * @return the executions under way that act on the device with this URL
     */
    fun getExecutionForDeviceUrl(deviceUrl: String): List<EPExecution> {
        val running = synchronized(lock) {
            executions.values.filter { execution -> execution.actions.any { it.deviceUrl == deviceUrl } }
        }
        return running.map { execution ->
            EPExecution(
                startTime = execution.startTime,
                owner = "",
                actionGroup = ActionGroup.Builder().name(execution.label).setActions(execution.actions).build(),
                description = execution.label,
                id = execution.execId ?: execution.uuid,
                state = execution.state,
                executionType = "",
                executionSubType = EPExecutionSubType.MANUAL_CONTROL
            )
        }
    }

    private fun findByExecId(execId: String): Execution? =
        synchronized(lock) { executions.values.firstOrNull { it.execId == execId } }

    private fun changeState(execution: Execution, state: EPExecutionState) {
        execution.state = state
        listenersOf(execution).forEach { it.onExecutionChangeState(execution.uuid, execution.execId ?: "", state) }
    }

    private fun complete(execution: Execution) {
        if (!end(execution)) return
        changeState(execution, EPExecutionState.COMPLETED)
        setDevicesExecuting(execution, false, null)
        listenersOf(execution).forEach { it.onExecutionCompleted(execution.uuid, execution.execId ?: "") }
        dropListeners(execution)
    }

    /**
     * Ends the execution as failed: the devices of its failed commands keep the failure, and the
     * listeners get the failure, the failed commands and the error.
     */
    private fun fail(execution: Execution, failure: String?, failedCommands: List<FailedCommand>?, error: EPError?) {
        if (!end(execution)) return
        changeState(execution, EPExecutionState.FAILED)
        setDevicesExecuting(execution, false, failedCommands)
        listenersOf(execution).forEach {
            it.onExecutionFailed(execution.uuid, execution.execId ?: "", failure, failedCommands, error)
        }
        dropListeners(execution)
    }

    /**
     * @return FALSE when the execution had already ended
     */
    private fun end(execution: Execution): Boolean = synchronized(lock) {
        (executions.remove(execution.uuid) != null).also {
            if (executions.values.none { e -> e.execId == null }) earlyEvents.clear()
        }
    }

    /**
     * Marks the devices of the execution as executing or not. When it ends, a device takes the
     * failure of its failed command, and the device listeners hear of the devices.
     */
    private fun setDevicesExecuting(execution: Execution, executing: Boolean, failedCommands: List<FailedCommand>?) {
        val deviceManager = DeviceManager.getInstance()
        val urls = execution.actions.map { it.deviceUrl }.distinct()
        val time = System.currentTimeMillis()
        for (url in urls) {
            val failureType = failedCommands?.firstOrNull { it.deviceUrl == url }?.failureType
            deviceManager.setDevicesExecuting(url, executing, time, execution.execId ?: execution.uuid, failureType)
        }
        if (!executing) {
            deviceManager.notifyDeviceEvent(urls)
        }
    }

    // --
    // endregion -- Executions
    // --

    // --
    // region -- Listeners
    // --

    /**
     * @param executionUuid id [apply] returned: the listener hears only that execution; null to
     * hear every execution started here
     */
    @JvmOverloads
    fun registerListener(listener: ExecutionManagerListener, executionUuid: String? = null) {
        if (executionUuid == null) {
            globalListeners.addIfAbsent(listener)
        } else {
            synchronized(lock) {
                executionListeners.getOrPut(executionUuid) { CopyOnWriteArrayList() }.addIfAbsent(listener)
            }
        }
    }

    /**
     * @param executionUuid the execution the listener stops hearing; null to remove it from every
     * execution
     */
    @JvmOverloads
    fun unregisterListener(listener: ExecutionManagerListener, executionUuid: String? = null) {
        synchronized(lock) {
            if (executionUuid == null) {
                globalListeners.remove(listener)
                executionListeners.values.forEach { it.remove(listener) }
            } else {
                executionListeners[executionUuid]?.remove(listener)
            }
        }
    }

    private fun listenersOf(execution: Execution): List<ExecutionManagerListener> {
        val own = synchronized(lock) { executionListeners[execution.uuid]?.toList() ?: emptyList() }
        return (globalListeners + own).distinct()
    }

    private fun dropListeners(execution: Execution) {
        if (execution.closeAfterCommand) {
            synchronized(lock) { executionListeners.remove(execution.uuid) }
        }
    }

    // --
    // endregion -- Listeners
    // --

    // --
    // region -- EventListener
    // --

    override fun onEventReceived(eventPoll: EventPoll) {
    }

    override fun onEventReceived(event: Event) {
        when (event) {
            is ExecutionEvent.StateChanged -> onStateChanged(event)
            else -> {}
        }
    }

    /**
     * A change of an execution started here. One whose execId is not known yet is kept while an
     * execution waits for its execId.
     */
    private fun onStateChanged(event: ExecutionEvent.StateChanged) {
        val execution = synchronized(lock) {
            findByExecId(event.execId).also {
                if (it == null && executions.values.any { e -> e.execId == null }) {
                    earlyEvents.getOrPut(event.execId) { mutableListOf() }.add(event)
                }
            }
        }
        if (execution == null) {
            return
        }
        when (event.newState) {
            EPExecutionState.COMPLETED -> complete(execution)
            EPExecutionState.FAILED -> fail(execution, event.failureType, event.failedCommands, null)
            else -> changeState(execution, event.newState)
        }
    }

    // --
    // endregion -- EventListener
    // --

    companion object {

        /** Failure given when the request could not be sent. */
        private const val FAILURE_NOT_SENT = "NOT_SENT"

        /** Failure given when the answer to the request holds no execId. */
        private const val FAILURE_NO_EXEC_ID = "NO_EXEC_ID"

        @Volatile
        private var INSTANCE: ExecutionManager? = null

        @JvmStatic
        fun getInstance(): ExecutionManager =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: ExecutionManager().also { INSTANCE = it }
            }
    }
}
