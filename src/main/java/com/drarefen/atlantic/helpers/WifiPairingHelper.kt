/*
 * Wraps gateway pairing steps as RxJava Completables: joining the phone to a Wi-Fi network,
 * polling the middleware until the gateway reports it is synchronized, attaching a gateway under
 * the account's first master gateway, and initializing a device. Each Completable starts its work
 * only when subscribed and turns SOAP or Wi-Fi listener callbacks into onComplete or onError. The
 * synchronization poll sends repeated GatewaySoapManager requests from an interval and keeps its
 * counters in local variables captured by the returned Completable. Apart from constants, the
 * object's only state is the public expectWaterDrop flag.
 */
package com.drarefen.atlantic.helpers

import android.Manifest
import android.content.Context
import android.os.Build
import com.drarefen.atlantic.extensions.ifNotNull
import com.drarefen.atlantic.managers.ATAccountManager
import com.drarefen.atlantic.managers.TestWifiConnectionManager
import com.drarefen.atlantic.managers.WifiConnectionManager
import com.drarefen.atlantic.managers.pairing.PairingManager
import com.drarefen.atlantic.middleware.SoapCallback
import com.drarefen.atlantic.middleware.manager.DeviceSoapManager
import com.drarefen.atlantic.middleware.manager.GatewaySoapManager
import com.drarefen.atlantic.middleware.manager.setup.SetupSoapManager
import com.drarefen.atlantic.middleware.model.MiddlewareError
import com.drarefen.atlantic.middleware.model.output.IsSynchronizedOutput
import com.drarefen.epos.agent.EPOSAgent
import com.drarefen.epos.manager.GatewayManager
import com.drarefen.epos.manager.SessionManager
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit

object WifiPairingHelper {
    private const val IS_SYNCHRONIZED_PERIOD = 10L
    private const val IS_SYNCHRONIZED_DELAY = 10L
    /**
     * Equals 11, so intervalRange emits ticks 0 through 11 (twelve requests), the first 10 s after
     * subscribing and then every 10 s; tick 11 arrives about 120 s in and is the last chance to
     * succeed.
     */
    private const val IS_SYNCHRONIZED_MAX_TRY = IS_SYNCHRONIZED_DELAY + 1

    const val DEVICE_CREATED_EVENT_TIMEOUT: Long = 10000

    /**
     * Two UnknownHostException responses fail the poll; other error types are handled separately
     * in onError.
     */
    private const val NETWORK_ERROR_COUNT = 2

    var expectWaterDrop = false

    /**
     * Start IsSynchronized-Request
     *
     * In case of UnknownHostException it will count the trial times.
     * Only in case that the network error occurs NETWORK_ERROR_COUNT times
     * the completable will throw an exception
     */
    fun startIsSynchronized(email: String, gatewayId: String): Completable {
        // state is shared by every subscription of the returned completable
        var networkErrorCount = 0
        var startedPolling = false
        // Set by a successful response and read by takeUntil at each tick so the interval stops
        // once the gateway is synchronized.
        var isGatewaySynchronized = false

        // Setting the interval subscription as the emitter's disposable means disposing the
        // Completable also stops the polling.
        return Completable.create { emitter ->

            //check IsSynchronized Status
            emitter.setDisposable(Observable.intervalRange(0L, IS_SYNCHRONIZED_MAX_TRY + 1, IS_SYNCHRONIZED_DELAY, IS_SYNCHRONIZED_PERIOD, TimeUnit.SECONDS)
                    .takeUntil { isGatewaySynchronized }
                    .subscribeOn(Schedulers.io())
                    .subscribe { l ->
                        GatewaySoapManager.getInstance().startIsSynchronized(email, gatewayId, object : SoapCallback<IsSynchronizedOutput> {
                            override fun onSuccess(output: IsSynchronizedOutput?) {
                                // Only the first successful response marks the internet connection
                                // as available and notifies EPOSAgent; later responses skip this.
                                if (!startedPolling) {
                                    SessionManager.getInstance().connectionState = SessionManager.InternetConnectionState.CONNECTION_AVAILABLE
                                    EPOSAgent.appIsInForeground()
                                    startedPolling = true
                                }
                                // A null output counts as not synchronized.
                                if (output != null || l == IS_SYNCHRONIZED_MAX_TRY) {
                                    // Completion needs an explicit isSynchronized of true; false
                                    // keeps polling until the last tick.
                                    if (output?.isSynchronized == true) {
                                        isGatewaySynchronized = true
                                        emitter.onComplete()
                                    } else if (l == IS_SYNCHRONIZED_MAX_TRY) {
                                        // On tick 11 without synchronization the poll fails;
                                        // tryOnError avoids delivering a second terminal event if
                                        // one was already sent.
                                        emitter.tryOnError(Throwable())
                                    }
                                }
                            }

                            override fun onError(error: MiddlewareError?) {
                                // On the last tick any error ends the poll, whatever its cause.
                                if (l != null && l == IS_SYNCHRONIZED_MAX_TRY) {
                                    emitter.tryOnError(Throwable())
                                } else if (error?.throwable != null) {
                                    if (error.throwable is UnknownHostException) {
                                        // The count is never reset by a later success, e.g. a
                                        // failure at tick 2 and another at tick 7 give 2 and fail
                                        // the poll with that exception.
                                        networkErrorCount++
                                        if (networkErrorCount >= NETWORK_ERROR_COUNT) {
                                            emitter.tryOnError(error.throwable!!)
                                        }
                                    }
                                } else {
                                    emitter.tryOnError(Throwable())
                                }
                            }
                        })
                    })
        }
    }

    /**
     * Connects to the specified Wifi SSID if the permission rights are granted
     */
    fun connectPhoneToWifi(context: Context, ssid: String, password: String,
                           encryptionMode: String): Completable {
        // Without both location permissions the Completable completes immediately and no
        // connection is attempted.
        return if(PermissionHelper.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                && PermissionHelper.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {

            // Below Android Q the result comes from a listener on WifiConnectionManager; from Q
            // on, the Completable from TestWifiConnectionManager is returned directly.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                Completable.create { emitter ->
                    WifiConnectionManager.getInstance().register(object : WifiConnectionManager.OnWifiStateChangedListener {
                        override fun onConnectionSuccess(ssid: String) {
                            // Unregistering in both outcomes leaves the shared singleton without
                            // this listener once the attempt ends.
                            WifiConnectionManager.getInstance().unregister()
                            emitter.onComplete()
                        }

                        override fun onConnectionError(error: WifiConnectionManager.WifiError) {
                            WifiConnectionManager.getInstance().unregister()
                            // The WifiError detail is not passed on; subscribers only see a plain
                            // Throwable.
                            emitter.onError(Throwable())
                        }
                    })
                    WifiConnectionManager.getInstance().connectToWifi(context, ssid, password, encryptionMode)
                }
            } else {
                TestWifiConnectionManager.INSTANCE.connectToWifi(context, ssid, password, true)
            }
        } else {
            Completable.complete()
        }
    }

    /**
     * Fails with IllegalArgumentException when there is no account or no master gateway; otherwise
     * asks the middleware to attach gatewayId under the first master gateway for the account's
     * email.
     */
    fun attachGateway(gatewayId : String): Completable {
        return Completable.create { emitter ->
            val account = ATAccountManager.getAccount()

            if (account == null) {
                emitter.onError(IllegalArgumentException())
            } else {

                val gatewayManager = GatewayManager.getInstance()
                val masterGateways = gatewayManager.masterGateways

                if (masterGateways.isEmpty()) {
                    emitter.onError(IllegalArgumentException())
                    // return@create leaves the create lambda so no attach request is sent.
                    return@create
                }

                ifNotNull(account, gatewayId) { account, gatewayIdValue ->
                    val gateway = masterGateways[0]

                    // Only masterGateways[0] is used, even when several master gateways exist.
                    SetupSoapManager.getInstance().startAttachGateway(account.email, gateway.gateWayId, gatewayIdValue, object : SoapCallback<String> {
                        override fun onSuccess(output: String?) {
                            emitter.onComplete()
                        }

                        override fun onError(error: MiddlewareError?) {
                            // A null error is replaced by a new MiddlewareError so onError always
                            // receives a Throwable.
                            emitter.onError(error ?: MiddlewareError())
                        }
                    })
                }
            }
        }
    }

    /**
     * Calls the middleware "InitDevice"
     */
    fun initDevice(userId: String, gatewayId: String, addDevice: Boolean): Completable {
        return Completable.create { emitter ->
            val deviceUrl = "modbuslink://$gatewayId/1#1"
            DeviceSoapManager.getInstance()
                    .startInitDevice(userId, gatewayId, deviceUrl, object : SoapCallback<String> {
                        override fun onSuccess(output: String?) {
                            if (addDevice) {
                                PairingManager.addDeviceToMiddleware(listOf(deviceUrl))
                            }

                            emitter.onComplete()
                        }

                        // The error path mirrors onSuccess, so this Completable completes whatever
                        // InitDevice returns.
                        override fun onError(error: MiddlewareError?) {
                            if (addDevice) {
                                // With addDevice true the URL is passed to PairingManager even
                                // though InitDevice failed.
                                PairingManager.addDeviceToMiddleware(listOf(deviceUrl))
                            }
                            emitter.onComplete()
                        }
                    })

        }
    }
}
