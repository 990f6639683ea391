package com.drarefen.atlantic.fragments.wifi

import android.app.Dialog
import android.content.Intent
import android.net.wifi.ScanResult
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.drarefen.atlantic.Atlantic
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.activities.createaccount.CreateAccountSuccessActivity
import com.drarefen.atlantic.activities.pairing.PairingProgressActivity
import com.drarefen.atlantic.activities.wifi.WifiErrorActivity
import com.drarefen.atlantic.adapters.WifiAdapter
import com.drarefen.atlantic.fragments.pairing.devices.PairingFragment
import com.drarefen.atlantic.helpers.BridgeTextWatcher
import com.drarefen.atlantic.helpers.ErrorHelper
import com.drarefen.atlantic.helpers.SnackBarHelper
import com.drarefen.atlantic.helpers.WifiPairingHelper
import com.drarefen.atlantic.managers.ATAccountManager
import com.drarefen.atlantic.managers.TestWifiConnectionManager
import com.drarefen.atlantic.managers.WebSocketManager
import com.drarefen.atlantic.managers.WifiConnectionManager
import com.drarefen.atlantic.models.QRCodePairingType
import com.drarefen.atlantic.models.WifiItem
import com.drarefen.atlantic.models.WifiOperation
import com.drarefen.atlantic.models.WifiProcess
import com.drarefen.atlantic.models.WifiProductType
import com.drarefen.atlantic.wifi.WSClient
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

/**
 * The step where the phone, on the product's own Wi-Fi network, gives the product the home Wi-Fi
 * network: the user picks it among the networks the phone sees and types its password.
 *
 * With a "newPairingType" argument (water heater with a QR code) the choice goes to
 * [PairingFragment.PairingListener.onConfigSelected], and the next step sends it. Hosted by
 * WifiPhoneConnectionActivity, this screen sends it itself, brings the phone back to the home
 * network, waits for the product to reach the server and attaches it to the account (or creates
 * the account, or only ends for a Wi-Fi update); a failure opens WifiErrorActivity.
 */
class WifiPhoneConnectionFragment : PairingFragment() {

    companion object {
        const val TAG = "WifiPhoneCoFragment"

        /**
         * Capabilities of a scanned network that ask for a password.
         */
        private val SECURED_CAPABILITIES = listOf("WEP", "PSK", "EAP", "SAE")
    }

    private lateinit var pinInput: TextInputLayout
    private lateinit var refreshImg: ImageView
    private lateinit var recyclerView: RecyclerView
    private lateinit var passwordInput: TextInputLayout
    private lateinit var connectionBtn: Button

    private var qrCodePairingType: QRCodePairingType? = null
    private var productType: WifiProductType? = null
    private var gatewayId: String? = null
    private var updateWifi = false
    private var wifiOperation: WifiOperation? = null
    private var wifiProcess: WifiProcess? = null

    private var selectedWifi: WifiItem? = null
    private var adapter: WifiAdapter? = null
    private var loadingDialog: Dialog? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_wifi_phone_connection, container, false)

        pinInput = view.findViewById(R.id.pin_input)
        refreshImg = view.findViewById(R.id.refresh_imageView)
        recyclerView = view.findViewById(R.id.recyclerView)
        passwordInput = view.findViewById(R.id.wifi_password_input)
        connectionBtn = view.findViewById(R.id.connection_button)

        return view
    }

    override fun getFragmentTag(): String = TAG

    override fun getFragmentTitle(): String =
        qrCodePairingType?.let { getString(it.pageTitle) } ?: getString(R.string.product_pairing)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        arguments?.let { args ->
            qrCodePairingType = args.getSerializable("newPairingType") as QRCodePairingType?
            productType = args.getSerializable("productType") as WifiProductType?
            gatewayId = args.getString("bridgeNumber")
            updateWifi = args.getBoolean("updateWifi", false)
            wifiOperation = args.getSerializable("wifiOperation") as WifiOperation?
            wifiProcess = args.getSerializable("wifiProcess") as WifiProcess?
        }

        // Only a product set up from this screen, with no identifier given yet, asks for its
        // identifier (the same form as a bridge PIN).
        if (qrCodePairingType == null && gatewayId.isNullOrEmpty()) {
            pinInput.visibility = View.VISIBLE
            pinInput.editText?.let { it.addTextChangedListener(BridgeTextWatcher(it)) }
        }

        initRecyclerView()
        scanWifi()

        refreshImg.setOnClickListener {
            scanWifi()
        }

        connectionBtn.setOnClickListener {
            goToNextStep()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        WifiConnectionManager.getInstance().unregisterScanReceiver(context)
        loadingDialog?.dismiss()
    }

    private fun initRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        adapter = WifiAdapter(requireContext(), object : WifiAdapter.OnWifiSelectedListener {
            override fun onWifiSelected(item: WifiItem) {
                selectedWifi = item
                // INVISIBLE rather than GONE, so the list does not shift between open and secured
                // networks.
                passwordInput.visibility = if (item.hasPassword) View.VISIBLE else View.INVISIBLE
                connectionBtn.isEnabled = true
                if (!item.hasPassword) {
                    passwordInput.editText?.setText("")
                }
            }
        })
        recyclerView.adapter = adapter
    }

    /**
     * Lists the networks the phone sees, one line per name with its strongest signal, leaving out
     * the product's own network.
     */
    private fun scanWifi() {
        val context = context ?: return
        if (loadingDialog == null) {
            loadingDialog = Atlantic.getLoadingScreen(context)
        }
        loadingDialog?.show()

        WifiConnectionManager.getInstance().scanWifi(context, object : WifiConnectionManager.WifiScanListener {
            override fun onWifiScanFinished(scanResults: List<ScanResult>, success: Boolean) {
                // One scan gives one list; a refresh starts a new scan.
                WifiConnectionManager.getInstance().unregisterScanReceiver(context)
                loadingDialog?.dismiss()
                if (!isAdded) return

                val items = scanResults
                    .filter { it.SSID.isNotBlank() && !isProductNetwork(it.SSID) }
                    .sortedByDescending { it.level }
                    .distinctBy { it.SSID }
                    .map { result ->
                        WifiItem(
                            result.SSID,
                            result.level,
                            SECURED_CAPABILITIES.any { result.capabilities.contains(it) },
                            result.capabilities
                        )
                    }
                adapter?.setData(items)

                if (!success && items.isEmpty()) {
                    SnackBarHelper.showErrorSnackBar(connectionBtn, getString(R.string.wifi_scan_failed))
                }
            }
        })
    }

    private fun isProductNetwork(ssid: String): Boolean {
        val prefix = qrCodePairingType?.ssidPrefix ?: productType?.wifiName ?: return false
        return ssid.startsWith(prefix)
    }

    private fun goToNextStep() {
        // The button is enabled only after a selection.
        val wifi = selectedWifi ?: return
        val password = passwordInput.editText?.text?.toString() ?: ""

        // Secured networks need a password; open ones go ahead with an empty one.
        if (wifi.hasPassword && password.isEmpty()) {
            passwordInput.error = getString(R.string.field_is_empty)
            return
        }
        passwordInput.error = null

        val listener = pairingListener
        if (listener != null) {
            listener.onConfigSelected(wifi.ssid, password, wifi.capabilities)
            return
        }

        val gateway = if (gatewayId.isNullOrEmpty()) {
            if (ErrorHelper.hasBridgeInputError(requireContext(), pinInput, true)) return
            pinInput.editText?.text?.toString() ?: return
        } else {
            gatewayId!!
        }
        configureProduct(wifi, password, gateway)
    }

    /**
     * Sends the home network to the product, brings the phone back to it, waits until the product
     * is synchronised with the server, then ends as the Wi-Fi process requires.
     */
    private fun configureProduct(wifi: WifiItem, password: String, gateway: String) {
        val process = wifiProcess ?: when {
            updateWifi -> WifiProcess.UPDATE_CONFIG
            ATAccountManager.account == null -> WifiProcess.CREATE_ACCOUNT
            else -> WifiProcess.ATTACH
        }
        val email = (ATAccountManager.cacheAccount ?: ATAccountManager.account)?.email
        if (email == null) {
            showWifiError(gateway, process)
            return
        }
        val context = requireContext()

        // Below Android 10 the phone joins the home network again; from Android 10 on, dropping
        // the product's network request gives the phone back its usual network.
        val backToHomeWifi = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            WifiPairingHelper.connectPhoneToWifi(context, wifi.ssid, password, wifi.capabilities)
                // The synchronisation check below tells whether the product got online.
                .onErrorComplete()
        } else {
            Completable.fromAction { TestWifiConnectionManager.INSTANCE.disconnectWifi() }
        }

        val end = when (process) {
            WifiProcess.CREATE_ACCOUNT -> ATAccountManager.createAccount(gateway)
                .andThen(WifiPairingHelper.initDevice(email, gateway, false))
            WifiProcess.ATTACH -> WifiPairingHelper.attachGateway(gateway)
                .andThen(WifiPairingHelper.initDevice(email, gateway, true))
            WifiProcess.UPDATE_CONFIG -> Completable.complete()
        }

        sendConfig(wifi.ssid, password)
            .andThen(backToHomeWifi)
            .andThen(Completable.fromAction { TestWifiConnectionManager.INSTANCE.useInternetInterface(context, false) })
            .andThen(WifiPairingHelper.startIsSynchronized(email, gateway))
            .andThen(end)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                if (loadingDialog == null) {
                    loadingDialog = Atlantic.getLoadingScreen(context)
                }
                loadingDialog?.show()
            }
            .subscribe({
                loadingDialog?.dismiss()
                onProductConfigured(process)
            }, {
                it.printStackTrace()
                loadingDialog?.dismiss()
                showWifiError(gateway, process)
            })
            .addTo(disposables)
    }

    /**
     * Writes the home network into the product through its websocket. Completes when the product
     * closes the websocket to join that network, and fails when it answers with an error or the
     * websocket fails.
     */
    private fun sendConfig(ssid: String, password: String): Completable = Completable.create { emitter ->
        var answeredError = false
        val listener = object : WebSocketManager.OnWebSocketResponseListener {
            override fun onSuccess(uuid: String, responseType: WSClient.ResponseType, response: String) {
                if (responseType == WSClient.ResponseType.ERROR) {
                    answeredError = true
                }
            }

            override fun onClose(uuid: String) {
                if (answeredError) emitter.tryOnError(Throwable()) else emitter.onComplete()
            }

            override fun onError(uuid: String, exception: Exception) {
                emitter.tryOnError(exception)
            }
        }
        WebSocketManager.getInstance().sendWifiConfig(ssid, password, listener)
            .subscribe({ }, { emitter.tryOnError(it) })
    }

    private fun onProductConfigured(process: WifiProcess) {
        val activity = activity as? DefaultActivity ?: return
        when (process) {
            WifiProcess.CREATE_ACCOUNT -> {
                val intent = Intent(activity, CreateAccountSuccessActivity::class.java)
                intent.putExtra("email", ATAccountManager.cacheAccount?.email)
                activity.startActivity(intent)
            }
            WifiProcess.ATTACH -> {
                val intent = Intent(activity, PairingProgressActivity::class.java)
                intent.putExtra("success", true)
                intent.putExtra("message", getString(R.string.pairing_success_device))
                activity.startActivity(intent)
            }
            WifiProcess.UPDATE_CONFIG -> {}
        }
        activity.finish()
    }

    /**
     * Opens the Wi-Fi error screen. Its retry comes back here with RETRY, and a failure after a
     * retry keeps RETRY, so the error screen then offers the assistance.
     */
    private fun showWifiError(gateway: String, process: WifiProcess) {
        val activity = activity as? DefaultActivity ?: return
        val intent = Intent(activity, WifiErrorActivity::class.java)
        intent.putExtra("productType", productType)
        intent.putExtra("wifiOperation", if (wifiOperation == WifiOperation.RETRY) WifiOperation.RETRY else WifiOperation.PAIRING)
        intent.putExtra("bridgeNumber", gateway)
        intent.putExtra("wifiProcess", process)
        activity.startActivity(intent)
        activity.finish()
    }
}
