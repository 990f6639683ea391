/*
 * Connects the device to a WPA2 Wi-Fi network by SSID and passphrase, and exposes each step as an
 * RxJava Completable or Single. On API 29 and up, connectToWifi hands off to newConnect, which
 * asks ConnectivityManager for a matching Wi-Fi network and binds the process to it once it is
 * available. Below that, it turns Wi-Fi on if needed and polls until it is enabled. It then adds a
 * WifiConfiguration, enables the matching saved network, polls for the right SSID and finally
 * polls for a nonzero IP. The target SSID and network id live in fields that the receiver and the
 * polling helpers share, so createWifiConfiguration must run before addNetwork and the checks.
 */
package com.drarefen.atlantic.managers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.NetworkRequest
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.net.wifi.WifiNetworkSpecifier
import android.os.Build
import android.text.TextUtils
import android.util.Log
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class TestWifiConnectionManager {
    
    /**
     * Id of the saved network that addNetwork enabled; the receiver re-enables it after dropping
     * another network. Stays 0 until addNetwork finds a match.
     */
    private var mNetworkId: Int = 0
    private var isConnected: Boolean = false

    /**
     * Last address read by checkIP; 0 means no address yet, and that is what keeps its polling
     * going.
     */
    private var ipAddress: Int = 0

    /**
     * Target SSID without quotes, set by createWifiConfiguration and compared against the quoted
     * SSID that WifiInfo reports.
     */
    private var mNetworkSSID: String = ""

    /**
     * Assigned on every connectToWifi call. Members that read it earlier throw, except
     * disconnectWifi and the receiver, which check isInitialized first.
     */
    private lateinit var wifiManager: WifiManager

    private lateinit var connectivityManager: ConnectivityManager

    /**
     * Callback of the latest newConnect request; disconnectWifi unregisters it and sets it back to
     * null.
     */
    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    /**
     * Callback of the latest useInternetInterface request, replaced on each call.
     */
    private var internetCallback: ConnectivityManager.NetworkCallback? = null

    // Drops any other network the device joins and reconnects to the target one
    private val mWifiBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Broadcasts that carry no NetworkInfo are ignored.
            val info = intent.getParcelableExtra<NetworkInfo>(WifiManager.EXTRA_NETWORK_INFO) ?: return
           
            if (this@TestWifiConnectionManager::wifiManager.isInitialized) {
                val wifiInfo = wifiManager.connectionInfo
                val ssid = wifiInfo.ssid

                Log.i(TAG, "onReceive ssid : " + ssid)

                if (TextUtils.isEmpty(ssid)) {
                    return
                }

                // WifiInfo wraps the SSID in quotes, so with mNetworkSSID = Home the target reads
                // "Home". Any other connected network with a readable SSID is disabled and
                // removed, then the target is re-enabled, and reconnect is called two seconds
                // later.
                if (ssid != "\"" + mNetworkSSID + "\"" && info.isConnected && !ssid.equals("<unknown ssid>", true)) {
                    Log.i(TAG, "onReceive Disable network : " + ssid)

                    wifiManager.disableNetwork(wifiInfo.networkId)
                    wifiManager.removeNetwork(wifiInfo.networkId)
                    wifiManager.disconnect()
                    wifiManager.enableNetwork(mNetworkId, true)

                    // The subscription is not stored, so this timer cannot be cancelled and runs
                    // once for every broadcast that matches.
                    Observable.timer(2000, TimeUnit.MILLISECONDS)
                            .subscribeOn(Schedulers.io())
                            .subscribe(Consumer<Long> {
                                Log.e(TAG, "onReceive Reconnect")
                                wifiManager.reconnect()
                            })
                }
            }
        }
    }

    /**
     * Builds the request on each subscription and ends only through the callback: onAvailable
     * binds all process traffic to the new network and completes, while onUnavailable fails with
     * UNABLE_TO_CONNECT. If Wi-Fi is off, it fails at once with WIFI_NOT_ACTIVATED and does not
     * turn Wi-Fi on.
     */
    private fun newConnect(ssid: String, password: String, withInternet: Boolean): Completable =
        Completable.create { emitter ->
            if (!wifiManager.isWifiEnabled) {
                if (!emitter.isDisposed) { emitter.onError(Throwable(WIFI_NOT_ACTIVATED)) }
                return@create
            }

            val specifier = WifiNetworkSpecifier.Builder()
                    .setSsid(ssid)
                    .setWpa2Passphrase(password)
                    .build()

            val builder = NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .setNetworkSpecifier(specifier)

            // NetworkRequest asks for NET_CAPABILITY_INTERNET by default; removing it lets an
            // access point without internet match.
            if (!withInternet) {
                builder.removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            }

            // The previous request is released before the new callback is stored, so only one
            // stays registered.
            networkCallback?.let { connectivityManager.unregisterNetworkCallback(it) }
            networkCallback = object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    connectivityManager.bindProcessToNetwork(network)
                    if (!emitter.isDisposed) { emitter.onComplete() }
                }

                override fun onUnavailable() {
                    if (!emitter.isDisposed) emitter.onError(Throwable("UNABLE_TO_CONNECT"))
                }
            }

            val networkRequest = builder.build()
            // The callback is kept so disconnectWifi can unregister it. A later call unregisters and
            // replaces the stored one.
            connectivityManager.requestNetwork(networkRequest, networkCallback!!)
        }

    /**
     * Compares against the quoted form WifiInfo returns, so callers pass the bare SSID.
     */
    fun checkSSID(ssid: String): Boolean {
        val info = wifiManager.connectionInfo
        return info.getSSID() == "\"" + ssid + "\""
    }

    /**
     * Both managers are reassigned on each call, so this must run before the other members that
     * use them.
     */
    fun connectToWifi(context: Context, ssid: String, password: String, withInternet: Boolean = false): Completable {
        wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            newConnect(ssid, password, withInternet)
        } else {
           Completable.create { emitter ->
            val info = wifiManager.connectionInfo
            // Completes at once if the supplicant is already CONNECTED or OBTAINING_IPADDR on the
            // requested SSID.
            if (isWifiConnected(info) && checkSSID(ssid)) {
                emitter.onComplete()
            } else {
                if (!wifiManager.isWifiEnabled) {
                    wifiManager.setWifiEnabled(true)
                }

                // The chain runs in order: wait for Wi-Fi, add and enable the network and wait for
                // the right SSID, then wait for an IP. Any step's error fails the Completable.
                checkIfWifiIsEnabled().subscribe({ isEnabled ->
                    Log.e(TAG, "Wifi is enabled : " + wifiManager.isWifiEnabled + " connect to wifi SSID : " + ssid + " isWPA : " + true)
                    if (isEnabled) {
                        addNetwork(createWifiConfiguration(ssid, password)).subscribe({ isConnected ->
                            unregisterWifiBroadcast(context)
                            if (isConnected)
                                // IP polling starts only after the SSID check passes, so
                                // completion means the right SSID was seen and an address was then
                                // assigned.
                                checkIP().subscribe({ emitter.onComplete() }) { e ->  emitter.onError(e) }
                        }) { e ->
                            unregisterWifiBroadcast(context)
                            emitter.onError(e)
                        }
                        // unregisterWifiBroadcast swallows the exception when the receiver is not
                        // registered, so calling it on either addNetwork outcome does not throw.
                        context.registerReceiver(mWifiBroadcastReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
                    } else {
                        Log.e(TAG, "Waited 25000, isConnected ? $isConnected")
                        emitter.onError(Throwable("CANNOT_ENABLE_WIFI"))
                    }
                }, { e -> emitter.onError(e) })
            }
           }
        }
    }

    internal fun isWifiConnected(info: WifiInfo): Boolean {
        // OBTAINING_IPADDR counts as connected, which is why checkIP still has to wait for an
        // address.
        val state = WifiInfo.getDetailedStateOf(info.supplicantState)
        return state != null && (state == NetworkInfo.DetailedState.CONNECTED ||  state == NetworkInfo.DetailedState.OBTAINING_IPADDR)
    }

    fun disconnectWifi() {
        Log.e(TAG, "Disconnect wifi")

        // On API 29+, dropping the request callback releases the network that newConnect
        // requested; the legacy path disconnects the supplicant instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            networkCallback?.let {
                if (::connectivityManager.isInitialized) connectivityManager.unregisterNetworkCallback(it)
                networkCallback = null
            }
        } else if (::wifiManager.isInitialized) {
            wifiManager.disconnect()
        }
    }

    internal fun unregisterWifiBroadcast(context: Context) {
        try {
            context.unregisterReceiver(mWifiBroadcastReceiver)
        } catch (e: Exception) {
        }
    }

    /**
     * Also stores SSID in mNetworkSSID, which addNetwork, checkIfConnectedToTheRightWifi and the
     * receiver compare against. SSID and key are quoted, as WifiConfiguration expects for ASCII
     * values, and WPA and RSN with TKIP and CCMP are all allowed.
     */
    internal fun createWifiConfiguration(SSID: String, Password: String): WifiConfiguration {
        val conf = WifiConfiguration()
        mNetworkSSID = SSID

        conf.SSID = "\"" + SSID + "\""
        conf.preSharedKey = "\"" + Password + "\""
        conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN)
        conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK)
        conf.status = WifiConfiguration.Status.ENABLED
        conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP)
        conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP)
        conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK)
        conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP)
        conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP)
        conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN)
        conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA)

        return conf
    }

    /**
     * Looks at whatever network is active, not only Wi-Fi.
     */
    fun isNetworkAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = manager.activeNetworkInfo
        return networkInfo != null && networkInfo.isConnected
    }

    /**
     * If Wi-Fi is off, turns it on and checks every two seconds. takeUntil tests after onNext has
     * bumped i, so it stops at the tenth tick (about 20 s) or sooner, once Wi-Fi is on and an
     * active network is connected or connecting. The result only reports whether Wi-Fi is on, so
     * it can be true with no network yet.
     */
    internal fun checkIfWifiIsEnabled(): Single<Boolean> {
        return Single.create { subscriber ->
            if (!wifiManager.isWifiEnabled) {
                wifiManager.setWifiEnabled(true)
                var i = 0;
                Observable.interval(2, TimeUnit.SECONDS)
                        .takeUntil { aLong ->
                            val isCurrentlyConnected = connectivityManager.activeNetworkInfo?.isConnectedOrConnecting ?: false
                            wifiManager.isWifiEnabled && isCurrentlyConnected || (i >= MAX_ATTEMPT_ENABLE_WIFI)
                        }
                        .subscribe({ Log.d("Wifi", "Attempt to enabled Wifi"); i++ }, { subscriber.onError(it) }, {
                            if (wifiManager.isWifiEnabled) {
                                subscriber.onSuccess(true)
                            } else {
                                subscriber.onSuccess(false)
                            }
                        })
            } else {
                subscriber.onSuccess(true)
            }
        }
    }

    /**
     * Adds conf, then walks every saved network. The first one whose SSID equals the quoted
     * mNetworkSSID is enabled and its id stored; every other one, including later duplicates, is
     * disabled. With no match it fails with CANNOT_CONNECT_TO_WIFI.
     */
    internal fun addNetwork(conf: WifiConfiguration): Single<Boolean> {
        return Single.create { subscriber ->
            var isNetworkEnabled = false

            wifiManager.addNetwork(conf)
            Log.e(TAG, "Network added conf : " + conf)

            val list = wifiManager.configuredNetworks
            for (i in list) {
                Log.d(TAG, i.SSID + " qr code : \"" + mNetworkSSID + "\"")
                if (i.SSID != null && i.SSID == "\"" + mNetworkSSID + "\"" && !isNetworkEnabled) {
                    isNetworkEnabled = true

                    wifiManager.disconnect()
                    Log.e(TAG, "Disconnect wifi")
                    mNetworkId = i.networkId
                    wifiManager.enableNetwork(i.networkId, true)
                    Log.e(TAG, "Enable network")

                    // This counter shadows the loop variable i inside the branch.
                    var i = 0;
                    // takeWhile tests before i++, so i runs 0 to 24 across ticks 1 to 25 and the
                    // 26th tick ends the polling, about 26 s. Success depends only on the final
                    // SSID check.
                    Observable.interval(1, TimeUnit.SECONDS)
                            .takeWhile { i < MAX_ATTEMPT_CONNECT_WIFI  && !checkIfConnectedToTheRightWifi() }
                            .subscribe({
                                i++
                            }, {  subscriber.onError(it)  }, {
                         if (checkIfConnectedToTheRightWifi()) {
                                subscriber.onSuccess(true)
                          } else {
                             subscriber.onError(Throwable("CANNOT_CONNECT_TO_WIFI"))
                         }
                        })
                } else {
                    wifiManager.disableNetwork(i.networkId)
                }
            }
            if (!isNetworkEnabled) subscriber.onError(Throwable("CANNOT_CONNECT_TO_WIFI"))

        }
    }

    /**
     * Requests a network and binds the process to it when it becomes available. With forceUseWifi
     * the request needs Wi-Fi with internet; otherwise it keeps the builder's defaults with no
     * transport. Nothing happens below API 23.
     */
    fun useInternetInterface(context: Context, forceUseWifi: Boolean) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            var builder: NetworkRequest.Builder?
            builder = NetworkRequest.Builder()

            if (forceUseWifi) {
                builder!!.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            }

            // Releases the previous request so only one stays registered.
            internetCallback?.let { cm?.unregisterNetworkCallback(it) }
            internetCallback = object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    cm?.bindProcessToNetwork(network)
                }
            }
            cm?.requestNetwork(builder.build(), internetCallback!!)
        }
    }

    /**
     * Quotes and leading or trailing characters up to space are stripped on both sides, so "Home"
     * from WifiInfo matches Home. The supplicant must also be CONNECTED or OBTAINING_IPADDR.
     */
    internal fun checkIfConnectedToTheRightWifi(): Boolean {
        val info = wifiManager.connectionInfo
        val ssid = info.ssid
        val cleanedQrCodeWifi = mNetworkSSID.replace(Regex("\""), "")
        val cleanedWifiInfo = ssid.replace(Regex("\""), "")

        Log.e(TAG, "SSID : " + ssid + " isConnected : " + isConnected + " info wifi : " + cleanedWifiInfo + " Barcode wifi : " + cleanedQrCodeWifi)

        val correctINfoWifi = info.ssid.trim { it <= ' ' }.replace(Regex("\""), "")
        val correctBarcodeWifi = mNetworkSSID.trim { it <= ' ' }.replace(Regex("\""), "")

        return isWifiConnected(info) && correctINfoWifi == correctBarcodeWifi
    }

    /**
     * Polls every two seconds and stores the address each time; a nonzero address stops polling
     * and succeeds. Because takeWhile tests before i++, i is 15 on the 16th tick, so polling gives
     * up after about 32 s and fails with CANNOT_GET_IP.
     */
    internal fun checkIP(): Single<Boolean> {
        return Single.create { subscriber ->
            var i = 0
            Observable
                    .interval(2, TimeUnit.SECONDS)
                    .takeWhile { aLong ->
                        val info = wifiManager.connectionInfo
                        ipAddress = info.ipAddress
                        Log.e(TAG, "IP : " + ipAddress)

                        val isAssignedIP = ipAddress != 0

                        if (!isAssignedIP) {
                            i < MAX_ATTEMPT_IP
                        } else {
                            false
                        }
                    }
                    .subscribe({ i++ }, { subscriber.onError(it) }, {
                        if (ipAddress != 0) {
                            subscriber.onSuccess(true)
                        } else {
                            subscriber.onError(Throwable("CANNOT_GET_IP"))
                        }
                    })
        }
    }

    companion object {

        val TAG = TestWifiConnectionManager::class.java.simpleName

        /**
         * One lazily created instance. Its fields hold the target SSID and callbacks, so every
         * caller that uses it shares one connection state.
         */
        @JvmStatic
        val INSTANCE : TestWifiConnectionManager by lazy { TestWifiConnectionManager() }
        const val WIFI_NOT_ACTIVATED = "WIFI_NOT_ACTIVATED"

        /**
         * Tick limits for the polling loops: one-second ticks for joining the network, and
         * two-second ticks for enabling Wi-Fi and for the IP.
         */
        private const val MAX_ATTEMPT_CONNECT_WIFI = 25
        private const val MAX_ATTEMPT_ENABLE_WIFI = 10
        private const val MAX_ATTEMPT_IP = 15
        private const val WIFI_CONNECTION_TIME_OUT : Long = 25000
    }
}
