package com.drarefen.epos.configurator

import android.os.Handler
import android.os.Looper
import com.drarefen.epos.agent.EPOSAgent
import com.drarefen.epos.enums.EPExecutionState
import com.drarefen.epos.events.DeviceEvent
import com.drarefen.epos.events.DiscoverEvent
import com.drarefen.epos.events.Event
import com.drarefen.epos.events.ExecutionEvent
import com.drarefen.epos.extension.request
import com.drarefen.epos.listeners.EventListener
import com.drarefen.epos.listeners.IOConfiguratorDiscoverListener
import com.drarefen.epos.listeners.IOConfiguratorPairingListener
import com.drarefen.epos.manager.EPOSManager
import com.drarefen.epos.manager.ExecutionManager
import com.drarefen.epos.manager.PollManager
import com.drarefen.epos.models.Action
import com.drarefen.epos.models.Command
import com.drarefen.epos.models.EventPoll
import com.drarefen.epos.models.Protocol
import com.drarefen.epos.provider.configuration.io.EPIOProtocolRequest
import org.json.JSONObject

/**
 * The [Configurator] of io devices: discovers the io devices a gateway reaches, and handles the
 * io keys of a pairing (propagate the transfer key, revert to the current key, send the system
 * key to the devices found).
 *
 * Every operation is a request to the cloud API (see [EPIOProtocolRequest]). A discovery ends with
 * the DiscoverCompleteEvent or DiscoverFailedEvent of its gateway, and the io devices the gateway
 * creates meanwhile are what it found. The key operations are executions of the gateway: they end
 * with the ExecutionStateChangedEvent that completes or fails the execution the answer named.
 */
class IOConfigurator private constructor() : Configurator(), EPOSManager, EventListener {

    /**
     * Urls of the io devices found by the last discovery: it starts empty, and the devices created
     * from its start on are added to it, also after the discovery ended (the setup fetches them a
     * few seconds later).
     */
    val discoveredActuators: MutableList<String> = ArrayList()

    /**
     * TRUE to ask each device a discovery found for its name once the discovery succeeded.
     */
    var isSendGetNameCommand: Boolean = false

    /** Listener of the key operations, given to the last [startPropagateTransferKey]. */
    private var pairingListener: IOConfiguratorPairingListener? = null

    private var discovery: Discovery? = null

    /** Gateway whose created io devices go to [discoveredActuators]; null before any discovery. */
    private var recordingGatewayId: String? = null

    /** Ends of the executions followed by [followExecution], by execId. */
    private val followedExecutions: MutableMap<String, (Boolean, String?) -> Unit> = hashMapOf()

    /** Executions that ended while an answer giving an execId was still awaited, by execId. */
    private val endedExecutions: MutableMap<String, Pair<Boolean, String?>> = hashMapOf()
    private var awaitedAnswers = 0

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * A discovery under way on [gatewayId]: [found] holds the devices created since it started.
     */
    private inner class Discovery(
        val gatewayId: String,
        val listener: IOConfiguratorDiscoverListener
    ) : Runnable {
        val found: MutableList<String> = ArrayList()

        /** Runs when the discovery timed out: it ends with what was found so far. */
        override fun run() {
            if (found.isEmpty()) {
                endDiscovery(this, false, ERROR_DISCOVER_TIMEOUT)
            } else {
                endDiscovery(this, true, null)
            }
        }
    }

    // --
    // region -- Discovery
    // --

    /**
     * Discovers the io devices of the system of the gateway.
     *
     * @param timeout ms the discovery may last; when it is over, the discovery ends with the
     * devices found so far, or fails when there is none
     */
    @JvmOverloads
    fun startIODiscoverInSystem(gatewayId: String, listener: IOConfiguratorDiscoverListener, timeout: Int = DEFAULT_DISCOVER_TIMEOUT) {
        startDiscovery(gatewayId, listener, timeout, EPIOProtocolRequest.startIODiscoverInSystem(gatewayId))
    }

    /**
     * Discovers the io actuators the user shows to the gateway with a one-way remote controller.
     */
    fun startIODiscoverUsingOneWayRemoteController(gatewayId: String, listener: IOConfiguratorDiscoverListener) {
        startDiscovery(
            gatewayId,
            listener,
            DEFAULT_DISCOVER_TIMEOUT,
            EPIOProtocolRequest.startDiscoverActuatorsUsingOneWayRemoteController(gatewayId)
        )
    }

    /**
     * A discovery started earlier ends here without telling its listener: one discovery runs at a
     * time.
     */
    private fun startDiscovery(gatewayId: String, listener: IOConfiguratorDiscoverListener, timeout: Int, requestId: Int) {
        discovery?.let { mainHandler.removeCallbacks(it) }
        discovery = null
        if (requestId == -1) {
            listener.onIODiscoverServerError(ERROR_INVALID_REQUEST)
            return
        }
        val current = Discovery(gatewayId, listener)
        discovery = current
        recordingGatewayId = gatewayId
        discoveredActuators.clear()
        mainHandler.postDelayed(current, timeout.toLong())
        requestId.request(onError = { _, epError ->
            if (discovery === current) {
                mainHandler.removeCallbacks(current)
                discovery = null
                listener.onIODiscoverServerError(epError.errorCode ?: epError.errorString ?: ERROR_REQUEST_FAILED)
            }
        })
    }

    private fun endDiscovery(ended: Discovery, success: Boolean, failure: String?) {
        if (discovery !== ended) {
            return
        }
        mainHandler.removeCallbacks(ended)
        discovery = null
        if (success) {
            val devices = ended.found.toList()
            if (isSendGetNameCommand && devices.isNotEmpty()) {
                ExecutionManager.getInstance().apply(
                    devices.map { Action(it).apply { addCommand(Command(GET_NAME_COMMAND)) } },
                    "Get name of discovered devices"
                )
            }
            ended.listener.onIODiscoverSuccess(devices)
        } else {
            ended.listener.onIODiscoverFail(failure ?: ERROR_DISCOVER_FAILED)
        }
    }

    private fun onDeviceCreated(deviceUrl: String) {
        val gatewayId = recordingGatewayId ?: return
        if (!Protocol.isProtocol(deviceUrl, Protocol.IO) || !deviceUrl.startsWith("io://$gatewayId/")) {
            return
        }
        if (!discoveredActuators.contains(deviceUrl)) {
            discoveredActuators.add(deviceUrl)
        }
        discovery?.takeIf { it.gatewayId == gatewayId && !it.found.contains(deviceUrl) }?.found?.add(deviceUrl)
    }

    // --
    // endregion -- Discovery
    // --

    // --
    // region -- Keys
    // --

    /**
     * Propagates the io transfer key of the gateway. [listener] hears the end of this operation
     * and of the next [startRevertToCurrentKey] and [startSendKeyToDevices].
     *
     * @param saveMasterNode TRUE to update the gateway's own transfer key
     * @param propagate TRUE to start the propagation of the key
     */
    fun startPropagateTransferKey(
        gatewayId: String,
        saveMasterNode: Boolean,
        propagate: Boolean,
        listener: IOConfiguratorPairingListener
    ) {
        pairingListener = listener
        followExecution(EPIOProtocolRequest.startPropagateTransferKey(gatewayId, saveMasterNode, propagate)) { success, failure ->
            if (success) {
                listener.onPropagateTransferKeySuccess()
            } else {
                listener.onPropagateTransferKeyFail(failure ?: ERROR_EXECUTION_FAILED)
            }
        }
    }

    /**
     * Reverts the gateway to its current transfer key; the listener of the last
     * [startPropagateTransferKey] hears the end.
     */
    fun startRevertToCurrentKey(gatewayId: String) {
        val listener = pairingListener
        followExecution(EPIOProtocolRequest.startRevertToCurrentKey(gatewayId)) { success, failure ->
            if (success) {
                listener?.onRevertToKeySuccess()
            } else {
                listener?.onRevertToKeyError(failure ?: ERROR_EXECUTION_FAILED)
            }
        }
    }

    /**
     * Sends the system key to the devices; the listener of the last [startPropagateTransferKey]
     * hears the end.
     */
    fun startSendKeyToDevices(gatewayId: String, deviceUrls: List<String>) {
        val listener = pairingListener
        followExecution(EPIOProtocolRequest.startSendIOKeyToDevices(gatewayId, deviceUrls)) { success, failure ->
            if (success) {
                listener?.onSendSystemKeySuccess()
            } else {
                listener?.onSendSystemKeyError(failure ?: ERROR_EXECUTION_FAILED)
            }
        }
    }

    // --
    // endregion -- Keys
    // --

    // --
    // region -- Executions
    // --

    /**
     * Calls [onEnd] once the execution started by the request [requestId] ended: (true, null) when
     * it completed, (false, failure type) when it failed; (false, error) when the request could
     * not be sent or failed, or its answer names no execution. In demo mode, a request the demo
     * gateway took has ended as completed.
     */
    internal fun followExecution(requestId: Int, onEnd: (success: Boolean, failure: String?) -> Unit) {
        if (requestId == -1) {
            onEnd(false, ERROR_INVALID_REQUEST)
            return
        }
        if (EPOSAgent.isOffLine()) {
            onEnd(true, null)
            return
        }
        awaitedAnswers++
        requestId.request(
            onSuccess = { content ->
                awaitedAnswers--
                val execId = try {
                    JSONObject(content).optString("execId")
                } catch (e: Exception) {
                    ""
                }
                val ended = endedExecutions.remove(execId)
                if (awaitedAnswers == 0) {
                    endedExecutions.clear()
                }
                when {
                    execId.isEmpty() -> onEnd(false, ERROR_REQUEST_FAILED)
                    ended != null -> onEnd(ended.first, ended.second)
                    else -> followedExecutions[execId] = onEnd
                }
            },
            onError = { _, epError ->
                awaitedAnswers--
                if (awaitedAnswers == 0) {
                    endedExecutions.clear()
                }
                onEnd(false, epError.errorCode ?: epError.errorString ?: ERROR_REQUEST_FAILED)
            }
        )
    }

    private fun onExecutionStateChanged(event: ExecutionEvent.StateChanged) {
        val success = when (event.newState) {
            EPExecutionState.COMPLETED -> true
            EPExecutionState.FAILED -> false
            else -> return
        }
        val failure = if (success) null else event.failureType.ifEmpty { ERROR_EXECUTION_FAILED }
        val onEnd = followedExecutions.remove(event.execId)
        if (onEnd != null) {
            onEnd(success, failure)
        } else if (awaitedAnswers > 0) {
            endedExecutions[event.execId] = Pair(success, failure)
        }
    }

    // --
    // endregion -- Executions
    // --

    // --
    // region -- EPOSManager, EventListener
    // --

    override fun initialize() {
        PollManager.getInstance().registerEventListener(this)
    }

    /**
     * Forgets the operations under way and the devices found; their listeners hear nothing more.
     */
    override fun clear() {
        PollManager.getInstance().unregisterEventListener(this)
        discovery?.let { mainHandler.removeCallbacks(it) }
        discovery = null
        recordingGatewayId = null
        pairingListener = null
        followedExecutions.clear()
        endedExecutions.clear()
        awaitedAnswers = 0
        discoveredActuators.clear()
    }

    override fun onEventReceived(eventPoll: EventPoll) {}

    override fun onEventReceived(event: Event) {
        when (event) {
            is DeviceEvent.Created -> onDeviceCreated(event.deviceUrl)
            is DiscoverEvent.Complete -> discovery?.takeIf { it.gatewayId == event.gatewayId }?.let {
                endDiscovery(it, true, null)
            }
            is DiscoverEvent.Failed -> discovery?.takeIf { it.gatewayId == event.gatewayId }?.let {
                endDiscovery(it, false, event.failureType.ifEmpty { ERROR_DISCOVER_FAILED })
            }
            is ExecutionEvent.StateChanged -> onExecutionStateChanged(event)
            else -> {}
        }
    }

    // --
    // endregion -- EPOSManager, EventListener
    // --

    companion object {
        /** ms a discovery may last when the caller gives no timeout. */
        const val DEFAULT_DISCOVER_TIMEOUT = 120_000

        /** The request could not be built (no gateway in demo mode, no web-service url). */
        const val ERROR_INVALID_REQUEST = "INVALID_REQUEST"
        const val ERROR_REQUEST_FAILED = "REQUEST_FAILED"
        const val ERROR_EXECUTION_FAILED = "EXECUTION_FAILED"
        const val ERROR_DISCOVER_FAILED = "DISCOVER_FAILED"
        const val ERROR_DISCOVER_TIMEOUT = "DISCOVER_TIMEOUT"

        /** Command that makes an io device report its name. */
        private const val GET_NAME_COMMAND = "getName"

        @Volatile
        private var INSTANCE: IOConfigurator? = null

        @JvmStatic
        fun getInstance(): IOConfigurator =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: IOConfigurator().also { INSTANCE = it }
            }
    }
}
