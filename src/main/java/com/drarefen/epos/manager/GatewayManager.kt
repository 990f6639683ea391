package com.drarefen.epos.manager

import com.drarefen.epos.EPOS
import com.drarefen.epos.events.Event
import com.drarefen.epos.extension.request
import com.drarefen.epos.listeners.EventListener
import com.drarefen.epos.listeners.GatewayManagerListener
import com.drarefen.epos.models.EventPoll
import com.drarefen.epos.models.Gateway
import com.drarefen.epos.provider.gateway.EPGatewayRequest
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONArray

/**
 * The gateways of the setup. They come with the login (the gateways request, then the setup) and
 * again through [initGateways] when a polled event says a gateway changed.
 *
 * The current gateway is the first one of the setup: the login loads its protocols and version,
 * and the app's requests name it.
 */
class GatewayManager private constructor() : EPOSManager, EventListener {

    private val gatewayList = CopyOnWriteArrayList<Gateway>()
    private val listeners = CopyOnWriteArrayList<GatewayManagerListener>()

    /** The gateway of the setup the app works with, null before the gateways are loaded. */
    val currentGateWay: Gateway?
        get() = gatewayList.firstOrNull()

    /** The gateways the setup holds, each steering its own devices. */
    val masterGateways: List<Gateway>
        get() = ArrayList(gatewayList)

    override fun initialize() {
        PollManager.getInstance().registerEventListener(this)
    }

    /**
     * Forgets the gateways; the listeners stay registered.
     */
    override fun clear() {
        PollManager.getInstance().unregisterEventListener(this)
        gatewayList.clear()
    }

    // --
    // region -- Gateways
    // --

    fun getGateways(): List<Gateway> = ArrayList(gatewayList)

    fun getGatewayById(gatewayId: String?): Gateway? = gatewayList.firstOrNull { it.gateWayId == gatewayId }

    /**
     * Replaces the gateways, keeping their order, and tells the listeners.
     */
    fun setGateways(list: List<Gateway>) {
        gatewayList.clear()
        gatewayList.addAll(list)
        notifyListeners()
    }

    /**
     * Fetches the gateways again; once they are read, the listeners hear of it. Nothing is sent in
     * demo mode.
     */
    fun initGateways() {
        val requestId = EPGatewayRequest.getGateways()
        if (requestId == -1) {
            return
        }
        requestId.request({ result ->
            try {
                setGateways(parseGateways(JSONArray(result)))
            } catch (e: Exception) {
                EPOS.log.e(TAG, "Gateways not read: $e")
            }
        }, { error, epError ->
            EPOS.log.e(TAG, "Gateways not fetched: $error $epError")
        })
    }

    // --
    // endregion -- Gateways
    // --

    // --
    // region -- Listeners
    // --

    fun registerListener(listener: GatewayManagerListener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    fun unregisterListener(listener: GatewayManagerListener) {
        listeners.remove(listener)
    }

    fun notifyListeners() {
        listeners.forEach { it.onGatewayEvent() }
    }

    private fun notifySyncFailed() {
        listeners.forEach { it.onGatewaySyncFailedEvent() }
    }

    // --
    // endregion -- Listeners
    // --

    // --
    // region -- EventListener
    // --

    /**
     * A gateway that comes up, goes down, changes its functions or mode is fetched again; a failed
     * synchronization is told as it is.
     */
    override fun onEventReceived(eventPoll: EventPoll) {
        when (eventPoll.eventName) {
            "GatewaySynchronizationFailedEvent" -> notifySyncFailed()
            "GatewayAliveEvent", "GatewayDownEvent", "GatewayFunctionChangedEvent",
            "GatewayModeChangedEvent", "GatewayAttachedEvent", "GatewayDetachedEvent" -> initGateways()
        }
    }

    override fun onEventReceived(event: Event) {}

    // --
    // endregion -- EventListener
    // --

    companion object {
        private const val TAG = "GatewayManager"

        @Volatile
        private var INSTANCE: GatewayManager? = null

        @JvmStatic
        fun getInstance(): GatewayManager =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: GatewayManager().also { INSTANCE = it }
            }

        /**
         * Reads an array of gateways; entries that are no object are skipped.
         */
        @JvmStatic
        fun parseGateways(array: JSONArray): List<Gateway> =
            (0 until array.length()).mapNotNull { array.optJSONObject(it) }.map { Gateway(it) }
    }
}
