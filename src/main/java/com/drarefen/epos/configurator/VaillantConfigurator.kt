package com.drarefen.epos.configurator

import android.os.Handler
import com.drarefen.epos.events.Event
import com.drarefen.epos.extension.request
import com.drarefen.epos.listeners.DeviceManagerListener
import com.drarefen.epos.listeners.EventListener
import com.drarefen.epos.manager.DeviceManager
import com.drarefen.epos.manager.GatewayManager
import com.drarefen.epos.manager.PollManager
import com.drarefen.epos.models.EPError
import com.drarefen.epos.models.EventPoll
import com.drarefen.epos.models.Protocol
import com.drarefen.epos.provider.configuration.vaillant.EPVaillantProtocolRequest

/**
 * The [Configurator] subclass dedicated to Vaillant devices provisioning.
 */
object VaillantConfigurator : Configurator() {

    /**
     * Used by generateGatewayId and isVaillantGateway.
     */
    internal const val GATEWAY_VAILLANT_PREFIX = "VAILLANT-"

    /**
     * These codes are passed as the second argument of EPError.
     */
    const val ERROR_INVALID_REQUEST = "INVALID_REQUEST"
    const val ERROR_INVALID_VAILLANT_GATEWAY = "INVALID_VAILLANT_GATEWAY"
    const val ERROR_DISCOVER_GATEWAY_FAILED = "DISCOVER_GATEWAY_FAILED"
    const val ERROR_DISCOVER_DEVICES_FAILED = "DISCOVER_DEVICES_FAILED"

    /**
     * Inner interface used to inform that the last gateway discovery has ended
     * and passing the discovered gateway ID within its callback method.
     */
    interface VaillantDiscoverGatewayListener {
        /**
         * Each call sets exactly one of gatewayId or error.
         */
        fun onVaillantDiscoverGateway(gatewayId: String?, error: EPError?)
    }

    /**
     * Inner interface used to inform that last devices discovery has ended
     * and passing the discovered devices list within its callback method.
     */
    interface VaillantDiscoverDevicesListener {
        /**
         * On success devices is non-null and error is null. On failure it is the reverse.
         */
        fun onVaillantDiscoverDevices(devices: List<String>?, error: EPError?)
    }

    /**
     * Initiate the gateway discovery.
     * @param serialNumber The Vaillant gateway serial number.
     * @param listener Callback listener which will fire when the gateway discovery has finished.
     */
    fun startDiscoverGateway(serialNumber: String, listener: VaillantDiscoverGatewayListener) {
        val requestId = EPVaillantProtocolRequest.startVaillantDiscoverGateway(serialNumber)
        // -1 means no request could be built, and the listener is then called synchronously.
        if (requestId != -1) {
            requestId.request({
                // api request success, we now wait for EPOS events
                waitForVaillantDiscoverEventAndNotify(serialNumber, listener)
            }, { _, _ ->
                // api request failed.
                listener.onVaillantDiscoverGateway(null, EPError(null, ERROR_DISCOVER_GATEWAY_FAILED))
            })
        } else {
            listener.onVaillantDiscoverGateway(null, EPError(null, ERROR_INVALID_REQUEST))
        }
    }

    /**
     * Initiate the devices discovery.
     * @param gatewayId The gateway ID of the gateway which is supposed to discover devices.
     * @param timeDelayAfterDiscover Time delay in sec between discover end and return of [listener]. Default time is 5 sec.
     * @param listener Callback listener which will fire when the devices discovery has finished.
     */
    fun startDiscoverDevices(gatewayId: String, timeDelayAfterDiscover: Int = 5, listener: VaillantDiscoverDevicesListener) {
        // The prefix is checked before any request is sent, so IDs from other gateways fail at
        // once.
        if (!isVaillantGateway(gatewayId)) {
            listener.onVaillantDiscoverDevices(null, EPError(null, ERROR_INVALID_VAILLANT_GATEWAY))
            return
        }

        val requestId = EPVaillantProtocolRequest.startVaillantDiscoverDevices(gatewayId)
        if (requestId != -1) {
            requestId.request({
                // api request success, we now wait for EPOS events
                waitForVaillantDiscoverDevicesEventAndNotify(gatewayId, timeDelayAfterDiscover, listener)
            }, { _, _ ->
                // api request failed.
                listener.onVaillantDiscoverDevices(null, EPError(null, ERROR_DISCOVER_DEVICES_FAILED))
            })
        } else {
            listener.onVaillantDiscoverDevices(null, EPError(null, ERROR_INVALID_REQUEST))
        }
    }

    internal fun generateGatewayId(serialNumber: String): String {
        // Serial "1234" gives "VAILLANT-1234".
        return "$GATEWAY_VAILLANT_PREFIX$serialNumber"
    }

    internal fun isVaillantGateway(gatewayId: String): Boolean {
        return gatewayId.startsWith(GATEWAY_VAILLANT_PREFIX)
    }

    // ---------------------------------------------------------------------------------------------
    // region Private methods

    private fun waitForVaillantDiscoverEventAndNotify(serialNumber: String, listener: VaillantDiscoverGatewayListener) {
        // prepare callback function to avoid multiple calls
        val notify: (success: Boolean, listener: EventListener) -> Unit = { success, eventListener ->
            PollManager.getInstance().unregisterEventListener(eventListener)
            if (success) {
                // Gateways are reloaded before the ID is handed out.
                GatewayManager.getInstance().initGateways()
                val gatewayId = generateGatewayId(serialNumber)
                listener.onVaillantDiscoverGateway(gatewayId, null)
            } else {
                listener.onVaillantDiscoverGateway(null, EPError(null, ERROR_DISCOVER_GATEWAY_FAILED))
            }
        }

        // define a listener in order to receive events
        val eventListener = object : EventListener {
            override fun onEventReceived(eventPoll: EventPoll) {

                // No gateway filter here: any completion or failure event ends the wait. Other
                // event names are ignored and the listener stays registered.
                when(eventPoll.eventName) {
                    "VaillantDiscoverCompletedEvent" -> { // success
                        notify(true, this)
                    }
                    "VaillantDiscoverFailedEvent" -> { // failure
                        notify(false, this)
                    }
                }
            }

            // Only the EventPoll overload drives discovery.
            override fun onEventReceived(event: Event) {
            }
        }

        PollManager.getInstance().registerEventListener(eventListener)
    }

    private fun waitForVaillantDiscoverDevicesEventAndNotify(vaillantGatewayId: String, timeDelayAfterDiscover: Int = 5, listener: VaillantDiscoverDevicesListener) {
        // Filled by deviceListener from registration until notify unregisters it.
        val devicesDiscovered = mutableListOf<String>()

        // define a device listener in order to register which new devices were discovered
        val deviceListener = object : DeviceManagerListener {
            override fun onDeviceCreated(deviceUrl: String) {
                if (Protocol.isProtocol(deviceUrl, Protocol.VAILLANT)) {
                    devicesDiscovered.add(deviceUrl)
                }
            }
        }

        // prepare callback function to avoid multiple calls
        val notify: (success: Boolean, listener: EventListener) -> Unit = { success, eventListener ->
            DeviceManager.getInstance().unregisterListener(deviceListener)
            PollManager.getInstance().unregisterEventListener(eventListener)
            if (success) {
                // A copy is handed out, so the caller's list no longer tracks the collector. It
                // may be empty if no Vaillant device was created.
                listener.onVaillantDiscoverDevices(devicesDiscovered.toList(), null)
            } else {
                listener.onVaillantDiscoverDevices(null, EPError(null, ERROR_DISCOVER_DEVICES_FAILED))
            }
        }

        // define a listener in order to receive events
        val eventListener = object : EventListener {
            override fun onEventReceived(eventPoll: EventPoll) {
                // we are ONLY interested in Vaillant gateway & devices
                if (!isVaillantGateway(eventPoll.gatewayId)) {
                    return
                }
                // we are ONLY interested in THIS Vaillant gateway
                if (vaillantGatewayId != eventPoll.gatewayId) {
                    return
                }

                when(eventPoll.eventName) {
                    "DiscoverCompleteEvent" -> { // success
                        if (timeDelayAfterDiscover > 0) {
                            // notify only after timeDelayAfterDiscover seconds
                            Handler().postDelayed({
                                // The delay is given in seconds, so 5 becomes 5000 ms. Handler()
                                // binds to the calling thread's Looper, so this callback must run
                                // on a thread that has one. Both listeners stay registered until
                                // the delayed notify runs, so devices created during the delay are
                                // still collected.
                                notify(true, this)
                            }, (timeDelayAfterDiscover * 1000).toLong())
                        } else {
                            notify(true, this)
                        }
                    }
                    "DiscoverFailedEvent" -> { // failure
                        notify(false, this)
                    }
                }
            }

            override fun onEventReceived(event: Event) {
            }
        }

        // now register the device and event listeners
        DeviceManager.getInstance().registerListener(deviceListener)
        // Registration happens only after the request succeeded, so devices created before this
        // point are not collected.
        PollManager.getInstance().registerEventListener(eventListener)
    }

    // endregion
}
