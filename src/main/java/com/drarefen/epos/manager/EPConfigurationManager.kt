/*
 * Keeps per-gateway protocol lists and a service list, and updates the available-protocol map from
 * poll events once initialize has registered this object with PollManager. An available event adds
 * the protocol to its gateway's list only if no entry has the same id, then notifies listeners. An
 * unavailable event removes the matching entry and notifies listeners with the removed instance.
 * Both initialize and clear wipe all lists and all listeners. A single instance is created lazily
 * under a lock.
 */
package com.drarefen.epos.manager

import com.drarefen.epos.events.Event
import com.drarefen.epos.listeners.EventListener
import com.drarefen.epos.models.EventPoll
import com.drarefen.epos.models.Protocol
import com.drarefen.epos.models.Service

@Suppress("unused")
class EPConfigurationManager private constructor() : EPOSManager, EventListener {

    /**
     * The services available for the system
     *
     */
    val listService: MutableList<Service> = mutableListOf()

    /**
     * The protocols available for the variety of the gateways
     * (key : gatewayId, value : list of protocol)
     */
    val listAvailableProtocol = mutableMapOf<String, MutableList<Protocol>>()

    /**
     * Protocol activated for the devices
     * (key : gatewayId, value : list of protocol)
     */
    val listActiveProtocol = mutableMapOf<String, MutableList<Protocol>>()
    /**
     * Kept free of duplicates by registerListener, where equality is decided by equals.
     */
    private val listeners = mutableListOf<Listener>()

    /**
     * Returns the map's own list when the gateway is known, not a copy, and an empty list
     * otherwise.
     */
    fun getAvailableProtocolsForGateway(gateway: String): List<Protocol> =
        listAvailableProtocol[gateway] ?: listOf()

    fun getActiveProtocolsForGateway(gateway: String): List<Protocol> =
        listActiveProtocol[gateway] ?: listOf()

    fun registerListener(listener: Listener) {
        if (listeners.none { it == listener }) {
            listeners.add(listener)
        }
    }

    fun unregisterListener(listener: Listener) {
        val i = listeners.indexOfFirst { it == listener }
        if (i != -1) {
            listeners.removeAt(i)
        }
    }

    private fun notifyAvailable(protocol: Protocol) {
        // Iterates over a snapshot, so a listener may register or unregister from inside its
        // callback without disturbing the loop.
        listeners.toList().forEach { it.onProtocolAvailable(protocol) }
    }

    private fun notifyUnvailable(protocol: Protocol) {
        listeners.toList().forEach { it.onProtocolUnavailable(protocol) }
    }

    /**
     * Because listeners are cleared here, any listener registered before initialize stops
     * receiving callbacks.
     */
    override fun initialize() {
        listActiveProtocol.clear()
        listAvailableProtocol.clear()
        listService.clear()
        listeners.clear()
        PollManager.getInstance().registerEventListener(this)
    }

    override fun clear() {
        listActiveProtocol.clear()
        listAvailableProtocol.clear()
        listService.clear()
        listeners.clear()
        PollManager.getInstance().unregisterEventListener(this)
    }

    override fun onEventReceived(eventPoll: EventPoll) {
        when (eventPoll.eventName) {
            "DeviceProtocolAvailableEvent" -> {
                // The first event for a gateway creates its list.
                val list = listAvailableProtocol.getOrPut(eventPoll.gatewayId) { mutableListOf() }
                // Deduplicates by protocol id: two available events for id 3 on gateway "g" leave
                // one entry and trigger one notification.
                if (list.none { it.id == eventPoll.protocolType.id }) {
                    list.add(eventPoll.protocolType)
                    notifyAvailable(eventPoll.protocolType)
                }
            }
            "DeviceProtocolUnavailableEvent" -> {
                // getOrPut can leave an empty list behind for a gateway that never had any
                // protocols.
                val list = listAvailableProtocol.getOrPut(eventPoll.gatewayId) { mutableListOf() }
                val i = list.indexOfFirst { it.id == eventPoll.protocolType.id }
                if (i != -1) {
                    // Listeners receive the stored Protocol instance, not the one carried by the
                    // event.
                    notifyUnvailable(list.removeAt(i))
                }
            }
        }
    }

    override fun onEventReceived(event: Event) = Unit

    interface Listener {
        fun onProtocolAvailable(protocol: Protocol)
        fun onProtocolUnavailable(protocol: Protocol)
    }

    companion object {
        @Volatile
        private var manager: EPConfigurationManager? = null

        @JvmStatic
        fun getInstance(): EPConfigurationManager =
            manager ?: synchronized(this) {
                manager ?: EPConfigurationManager().also { manager = it }
            }
    }
}
