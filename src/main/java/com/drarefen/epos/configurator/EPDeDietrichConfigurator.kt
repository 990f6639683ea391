package com.drarefen.epos.configurator

import android.os.Handler
import com.drarefen.epos.device.overkiz.DeDietrichSTCStack
import com.drarefen.epos.extension.request
import com.drarefen.epos.extension.waitForEvent
import com.drarefen.epos.listeners.DeviceManagerListener
import com.drarefen.epos.manager.DeviceManager
import com.drarefen.epos.models.EPError
import com.drarefen.epos.provider.configuration.dedietrich.EPDeDietrichRequest
import org.json.JSONException

object EPDeDietrichConfigurator {
    /**
     * Reported by discoverDevices when the setup holds no DeDietrichSTCStack.
     */
    val ERROR_NO_STACK_FOUND = EPError("NO_STACK_FOUND", "No DeDietrichSTCStack found in setup. Check if gateway is present")

    interface CreateTokenListener {
        fun createTokenComplete()
        fun createTokenFailed(epError: EPError?)
    }

    interface RefreshTokenListener {
        fun refreshTokenComplete()
        fun refreshTokenFailed(epError: EPError?)
    }

    interface DiscoverGatewayListener {
        fun onGatewayDiscoverComplete(gatewayId: String)
        fun onGatewayDiscoverFailed(epError: EPError?)
    }

    interface DiscoverDevicesListener {
        fun onDeDietrichDeviceDiscovered(devices: List<String>, error: EPError?)
    }

    /**
     * Send a request to get a token from credentials, then wait for the token event
     *
     * @param setupOid  Oid of the setup
     * @param partnerId Partner identifier
     * @param userName  The account login
     * @param password  The account password
     * @param brand     Brand of the device
     * @param device    Device identifier
     * @param otp       One-time password
     * @param listener  CreateTokenListener to which report the process
     */
    @Throws(JSONException::class)
    fun createTokenFromCredential(
        setupOid: String,
        partnerId: String,
        userName: String,
        password: String,
        brand: String,
        device: String,
        otp: String,
        listener: CreateTokenListener
    ) {
        val request = EPDeDietrichRequest.createTokenFromCredential(
            setupOid,
            partnerId,
            userName,
            password,
            brand,
            device,
            otp
        )
        val listenedEvents = Pair(
            "DeDietrichSTCBasicOAuth2TokenCompletedEvent",
            "DeDietrichSTCBasicOAuth2TokenFailedEvent"
        )

        // The event wait starts only after the request succeeds. A request error carries its
        // EPError, while a failed token event reports null.
        request(
            request,
            successListener = {
                waitForEvent(
                    events = listenedEvents,
                    completeEventListener = {
                        listener.createTokenComplete()
                    },
                    errorEventListener = {
                        listener.createTokenFailed(null)
                    }
                )
            },
            errorListener = { _, error ->
                listener.createTokenFailed(error)
            }
        )
    }

    /**
     * Send a request to refresh a token from credentials, then wait for the token event
     *
     * @param setupOid  Oid of the setup
     * @param partnerId Partner identifier
     * @param userName  The account login
     * @param password  The account password
     * @param brand     Brand of the device
     * @param device    Device identifier
     * @param otp       One-time password
     * @param listener  RefreshTokenListener to which report the process
     */
    @Throws(JSONException::class)
    fun refreshTokenFromCredential(
        setupOid: String,
        partnerId: String,
        userName: String,
        password: String,
        brand: String,
        device: String,
        otp: String,
        listener: RefreshTokenListener
    ) {
        val request = EPDeDietrichRequest.refreshTokenFromCredential(
            setupOid,
            partnerId,
            userName,
            password,
            brand,
            device,
            otp
        )

        val listenedEvents = Pair(
            "DeDietrichSTCBasicOAuth2TokenCompletedEvent",
            "DeDietrichSTCBasicOAuth2TokenFailedEvent"
        )

        // Same flow as createTokenFromCredential: a request error passes its EPError, and a
        // failure event passes null.
        request(
            request,
            successListener = {
                waitForEvent(
                    events = listenedEvents,
                    completeEventListener = {
                        listener.refreshTokenComplete()
                    },
                    errorEventListener = {
                        listener.refreshTokenFailed(null)
                    }
                )
            },
            errorListener = { _, error ->
                listener.refreshTokenFailed(error)
            }
        )
    }

    /**
     * Launch discovery of a DeDietrich gateway.
     *
     * @param setupOid oid of the setup
     * @param listener DiscoverGatewayListener to which report the process
     */
    fun discoverGateway(
        setupOid: String,
        listener: DiscoverGatewayListener
    ) {
        val request = EPDeDietrichRequest.discoverGateway(setupOid)

        val listenedEvents = Pair(
            "DeDietrichSTCDiscoverCompletedEvent",
            "DeDietrichSTCDiscoverFailedEvent"
        )

        // The gateway id comes from the completion event. Both a request error and a failure event
        // report failure, but only the request error carries an EPError.
        request(
            request,
            successListener = {
                waitForEvent(
                    events = listenedEvents,
                    completeEventListener = {
                        listener.onGatewayDiscoverComplete(it.gatewayId)
                    },
                    errorEventListener = {
                        listener.onGatewayDiscoverFailed(null)
                    }
                )
            },
            errorListener = { _, error ->
                listener.onGatewayDiscoverFailed(error)
            }
        )
    }

    /**
     * Launch discovery of DeDietrich devices
     *
     * @param discoverLabel De Dietrich label to specific gateway
     * @param timeout       timeout of discover process in ms ( default 45 sec)
     * @param listener      DiscoverDevicesListener to which report the process
     */
    fun discoverDevices(
        discoverLabel: String?,
        timeout: Long = 45000L,
        listener: DiscoverDevicesListener
    ) {
        val setupDevices = DeviceManager.getInstance().allSetupDevices
        // Only the first DeDietrichSTCStack in the setup is used, even if there are several.
        val stack = setupDevices.filterIsInstance<DeDietrichSTCStack>().firstOrNull()
        stack?.apply {
            applyDiscover(discoverLabel)
            // The success callback always passes a null error. An empty list still counts as a
            // completed discovery.
            collectCreatedDevices(timeout) { deviceUrls ->
                listener.onDeDietrichDeviceDiscovered(deviceUrls, null)
            }
        } ?: run {
            // With no stack, no discovery starts and the listener is told at once, with an empty
            // list.
            listener.onDeDietrichDeviceDiscovered(listOf(), ERROR_NO_STACK_FOUND)
        }
    }

    /*
     * private methods
     */
    /**
     * This function sets up a device create-listener
     * Every created device url is added to a list.
     * The completion handler starts when <timeout> is reached.
     * @param timeout timeout of discover process in ms ( default 45 sec)
     * @param callback func returns the list of created device urls
     */
    private fun collectCreatedDevices(timeout: Long = 45000L, callback: (List<String>) -> Unit) {
        // Filled by onDeviceCreated until the timeout expires. It is shared between the listener
        // and the delayed task.
        val devicesDiscovered = mutableListOf<String>()

        val deviceCreateListener = object : DeviceManagerListener {
            override fun onDeviceCreated(deviceUrl: String) {
                devicesDiscovered.add(deviceUrl)
            }
        }
        DeviceManager.getInstance().registerListener(deviceCreateListener)

        // Handler() binds to the calling thread's Looper, so this must run on a thread that has
        // one. The callback fires once, after timeout ms, on that thread, whether or not any
        // device was created.
        Handler().postDelayed({
            // The listener is unregistered before the callback, so no URL can be added after the
            // list is handed over.
            DeviceManager.getInstance().unregisterListener(deviceCreateListener)
            // Reports a copy of the URLs collected so far. It is empty if nothing was created in
            // the window, and a URL created twice appears twice.
            callback(devicesDiscovered.toList())
        }, timeout)
    }
}
