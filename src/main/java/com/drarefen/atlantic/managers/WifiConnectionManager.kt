package com.drarefen.atlantic.managers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.NetworkInfo
import android.net.wifi.ScanResult
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/**
 * Joins a Wi-Fi network and reports the outcome to the registered listener; also reads the
 * current SSID and scans for networks. Below Android Q the network is added and enabled here,
 * for open, WEP and WPA networks alike; from Q on TestWifiConnectionManager's network request
 * joins it. One connection at a time: a new one drops the one under way.
 */
class WifiConnectionManager private constructor() {

    interface OnWifiStateChangedListener {
        fun onConnectionSuccess(ssid: String)
        fun onConnectionError(error: WifiError)
    }

    interface WifiScanListener {
        fun onWifiScanFinished(scanResults: List<@JvmSuppressWildcards ScanResult>, success: Boolean)
    }

    enum class WifiError {
        /** Wi-Fi is off and could not be turned on. */
        WIFI_NOT_ACTIVATED,
        /** The network could not be added, or was not joined in time. */
        CANNOT_CONNECT
    }

    private var listener: OnWifiStateChangedListener? = null
    private var scanReceiver: BroadcastReceiver? = null
    private var connectionReceiver: BroadcastReceiver? = null
    private var connectionContext: Context? = null
    private var connection: Disposable? = null
    private val handler = Handler(Looper.getMainLooper())
    private val connectionTimeout = Runnable {
        stopConnection()
        listener?.onConnectionError(WifiError.CANNOT_CONNECT)
    }

    fun register(listener: OnWifiStateChangedListener) {
        this.listener = listener
    }

    fun unregister() {
        listener = null
    }

    /**
     * Joins [ssid]. [encryptionMode] is the network's security as a scan reports it (its
     * capabilities, e.g. "[WPA2-PSK-CCMP][ESS]") or its name ("WPA", "WEP"); anything else is an
     * open network.
     */
    fun connectToWifi(context: Context, ssid: String, password: String, encryptionMode: String) {
        stopConnection()
        val appContext = context.applicationContext

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            connection = TestWifiConnectionManager.INSTANCE.connectToWifi(appContext, ssid, password)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    listener?.onConnectionSuccess(ssid)
                }, { e ->
                    listener?.onConnectionError(
                        if (e.message == TestWifiConnectionManager.WIFI_NOT_ACTIVATED) WifiError.WIFI_NOT_ACTIVATED
                        else WifiError.CANNOT_CONNECT
                    )
                })
            return
        }

        val wifiManager = appContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        if (!wifiManager.isWifiEnabled && !wifiManager.setWifiEnabled(true)) {
            listener?.onConnectionError(WifiError.WIFI_NOT_ACTIVATED)
            return
        }
        if (isConnectedTo(wifiManager, ssid)) {
            listener?.onConnectionSuccess(ssid)
            return
        }

        val networkId = addNetwork(wifiManager, createWifiConfiguration(ssid, password, encryptionMode))
        if (networkId == -1) {
            listener?.onConnectionError(WifiError.CANNOT_CONNECT)
            return
        }

        // Success is the first connected state on the target SSID; connectionTimeout ends the
        // wait otherwise.
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val info = intent.getParcelableExtra<NetworkInfo>(WifiManager.EXTRA_NETWORK_INFO) ?: return
                if (info.isConnected && isConnectedTo(wifiManager, ssid)) {
                    stopConnection()
                    listener?.onConnectionSuccess(ssid)
                }
            }
        }
        connectionReceiver = receiver
        connectionContext = appContext
        appContext.registerReceiver(receiver, IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION))
        handler.postDelayed(connectionTimeout, CONNECTION_TIME_OUT)

        // true disables the other saved networks, so the system tries only this one.
        wifiManager.disconnect()
        wifiManager.enableNetwork(networkId, true)
        wifiManager.reconnect()
    }

    /**
     * The SSID the phone is on, without quotes, or an empty string when it is on none.
     */
    fun getCurrentSsid(context: Context): String {
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val ssid = wifiManager.connectionInfo?.ssid ?: return ""
        return if (ssid == UNKNOWN_SSID) "" else ssid.removeSurrounding("\"")
    }

    /**
     * Starts a scan; [listener] gets the results each time the system publishes them, until
     * unregisterScanReceiver. A scan the system refuses gives the last results, with success false.
     */
    fun scanWifi(context: Context, listener: WifiScanListener) {
        val appContext = context.applicationContext
        val wifiManager = appContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        unregisterScanReceiver(appContext)

        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                listener.onWifiScanFinished(
                    wifiManager.scanResults ?: emptyList(),
                    intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, true)
                )
            }
        }
        scanReceiver = receiver
        appContext.registerReceiver(receiver, IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
        if (!wifiManager.startScan()) {
            listener.onWifiScanFinished(wifiManager.scanResults ?: emptyList(), false)
        }
    }

    fun unregisterScanReceiver(context: Context?) {
        val receiver = scanReceiver ?: return
        if (context == null) return
        scanReceiver = null
        context.applicationContext.unregisterReceiver(receiver)
    }

    /**
     * Ends the connection under way, if any, without telling the listener.
     */
    private fun stopConnection() {
        handler.removeCallbacks(connectionTimeout)
        connection?.dispose()
        connection = null
        val receiver = connectionReceiver ?: return
        connectionReceiver = null
        connectionContext?.unregisterReceiver(receiver)
        connectionContext = null
    }

    private fun isConnectedTo(wifiManager: WifiManager, ssid: String): Boolean {
        val info = wifiManager.connectionInfo ?: return false
        return TestWifiConnectionManager.INSTANCE.isWifiConnected(info) && info.ssid == "\"" + ssid + "\""
    }

    /**
     * Adds the network, or finds it among the saved ones when it was saved before (the system
     * then refuses to add it again). Returns its id, or -1.
     */
    private fun addNetwork(wifiManager: WifiManager, conf: WifiConfiguration): Int {
        val networkId = wifiManager.addNetwork(conf)
        if (networkId != -1) return networkId
        return wifiManager.configuredNetworks?.firstOrNull { it.SSID == conf.SSID }?.networkId ?: -1
    }

    private fun createWifiConfiguration(ssid: String, password: String, encryptionMode: String): WifiConfiguration {
        val conf = WifiConfiguration()
        // WifiConfiguration expects the SSID and ASCII keys in double quotes.
        conf.SSID = "\"" + ssid + "\""
        when {
            encryptionMode.contains("WEP", ignoreCase = true) -> {
                conf.wepKeys[0] = "\"" + password + "\""
                conf.wepTxKeyIndex = 0
                conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40)
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104)
            }
            encryptionMode.contains("WPA", ignoreCase = true) || encryptionMode.contains("PSK", ignoreCase = true) -> {
                conf.preSharedKey = "\"" + password + "\""
                conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK)
            }
            else -> conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
        }
        return conf
    }

    companion object {
        private const val CONNECTION_TIME_OUT: Long = 25000
        private const val UNKNOWN_SSID = "<unknown ssid>"

        private val INSTANCE: WifiConnectionManager by lazy { WifiConnectionManager() }

        @JvmStatic
        fun getInstance(): WifiConnectionManager = INSTANCE
    }
}
