/*
 * Runs the water drop wifi pairing screen and animates its progress. When the PairingProgressView
 * reports step 0, the fragment sends the wifi credentials over a websocket. When that socket
 * closes, it either reconnects the phone to the user's wifi or drops the test connection,
 * depending on the Android version. It then polls the server until the gateway is synchronized,
 * and finally creates an account, attaches the gateway, or just completes for a wifi update. Every
 * failure goes through showError, which stores the error and clears isPairingSuccess so that later
 * socket closes are ignored. The next button then opens either the error screen or the follow-up
 * screen, and Rx subscriptions are collected in disposables.
 */
package com.drarefen.atlantic.fragments.pairing.devices.waterdrop

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.activities.createaccount.CreateAccountSuccessActivity
import com.drarefen.atlantic.activities.pairing.devices.waterdrop.WaterDropPairingActivity
import com.drarefen.atlantic.adapters.PairingStepAdapter
import com.drarefen.atlantic.devices.AtlanticDomesticHotWaterProduction
import com.drarefen.atlantic.fragments.pairing.devices.PairingFragment
import com.drarefen.atlantic.helpers.PairingHelper
import com.drarefen.atlantic.helpers.WifiPairingHelper
import com.drarefen.atlantic.listeners.OnRetryClickListener
import com.drarefen.atlantic.managers.ATAccountManager
import com.drarefen.atlantic.managers.AnalyticsManager
import com.drarefen.atlantic.managers.TestWifiConnectionManager
import com.drarefen.atlantic.managers.WebSocketManager
import com.drarefen.atlantic.models.AnalyticsEvent
import com.drarefen.atlantic.models.PairingError
import com.drarefen.atlantic.models.PairingStep
import com.drarefen.atlantic.models.QRCodePairingType
import com.drarefen.atlantic.views.pairing.PairingProgressView
import com.drarefen.atlantic.wifi.WSClient
import com.drarefen.epos.listeners.DeviceManagerListener
import com.drarefen.epos.manager.DeviceManager
import com.drarefen.epos.models.DeviceState
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit

/**
 * Display an UI to inform the user about the current process of the water drop pairing step
 *
 */
class WaterDropPairingProgressFragment : PairingFragment() {

    /**
     * Filled from the "ssid" and "password" arguments in onViewCreated; they are sent to the water
     * drop in sendConfig and reused by connectPhoneToUserWifi.
     */
    var ssid = ""
    var password = ""
    /**
     * Set only in attachGateway when a hot water production device is created; it is passed to the
     * success fragment in the default flow.
     */
    var deviceUrl = ""

    /**
     * Set to false once an error has been shown, reset to true when the wifi configuration is sent
     */
    private var isPairingSuccess = true
    /**
     * Holds the uuid emitted by sendWifiConfig so that onClose reacts only to the close of the
     * wifi configuration request.
     */
    private var sendWifiUUID: String = ""
    lateinit var nextBtn: Button
    /**
     * Read from the "bridgeNumber" argument and used by the synchronization check, account
     * creation and gateway attachment.
     */
    var gatewayId: String = ""

    /**
     * Fragment identifier
     */
    override fun getFragmentTag(): String {
        return "WDPairingProgress"
    }

    lateinit var progressView: PairingProgressView
    /**
     * Kept separately so that a new synchronization check disposes the previous poll before
     * starting another.
     */
    var isSynchronizedDisposable: Disposable? = null
    lateinit var pairingStepAdapter: PairingStepAdapter
    private lateinit var recyclerView: RecyclerView

    /**
     * Differentiates the action performed after successful pairing
     * The navigation flow may be different if the user is creating an account or not
     * The behavior is also different when only updating the wifi
     */
    var isAccountCreation: Boolean = false
    /**
     * When both flags are set, isUpdateWifi wins, both on the next button and after a successful
     * synchronization.
     */
    var isUpdateWifi: Boolean = false

    /**
     * Only inflates and binds views; arguments and listeners are handled in onViewCreated.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_water_drop_pairing_progress, container, false)

        progressView = view.findViewById(R.id.progressView)
        recyclerView = view.findViewById(R.id.recyclerView)
        nextBtn = view.findViewById(R.id.next_button)


        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Missing arguments fall back to empty strings or false.
        ssid = arguments?.getString("ssid") ?: ""
        password = arguments?.getString("password") ?: ""

        gatewayId = arguments?.getString("bridgeNumber") ?: ""
        isAccountCreation = arguments?.getBoolean("createAccount") ?: false
        isUpdateWifi = arguments?.getBoolean("updateWifi") ?: false

        // Index 0 is wifi, 1 is server and 2 is configuration; the step numbers given to
        // progressView.updateProgress use these same indices.
        val steps = listOf(
            PairingStep.WATERDROP_WIFI,
            PairingStep.WATERDROP_SERVER,
            PairingStep.WATERDROP_CONFIGURATION
        )
        recyclerView.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        pairingStepAdapter = PairingStepAdapter(requireContext(),  steps)
        recyclerView.adapter = pairingStepAdapter

        progressView.setStepCount(steps.size)
        progressView.post {
            progressView.setListener(object : PairingProgressView.Listener {
                override fun onStepChange(step: Int) {
                    // Entering step 0 is the only place that calls sendConfig, so the whole
                    // pairing chain starts from this callback.
                    if (step == 0){
                        sendConfig(ssid, password)
                    }
                    pairingStepAdapter.setStep(step)
                    // A step index past the last one (3 or more with three steps) means every step
                    // is complete, so the success action becomes available.
                    if (step >= steps.size){
                        nextBtn.isEnabled = true
                    }
                }
            })
        }

        // A stored error always takes precedence: the button then opens the error fragment instead
        // of continuing the flow.
        nextBtn.setOnClickListener {
            pairingError?.let {
                addErrorFragment(it, retryClickListener)
            } ?: run {
                if (isUpdateWifi) {
                    (requireActivity() as DefaultActivity).finish()
                } else if (isAccountCreation) {
                    (requireActivity() as DefaultActivity).apply {
                        val intent = Intent(this, CreateAccountSuccessActivity::class.java)
                        // The email comes from the cached account and may be null when there is
                        // none.
                        intent.putExtra(
                            "email",
                            ATAccountManager.getCacheAccount()?.email?.let { email -> email }
                        )
                        startActivity(intent)
                        finish()
                    }
                } else {

                    stepListener?.addFragment(QRCodePairingType.WaterDrop.getSuccessFragment(Bundle().apply {
                        putString("deviceUrl", this@WaterDropPairingProgressFragment.deviceUrl)
                        putSerializable("newPairingType", QRCodePairingType.WaterDrop)
                        putBoolean("updateWifi", arguments?.getBoolean("updateWifi") ?: false)
                    }))
                }
            }
        }
    }

    /**
     * Set by showError; while non-null, the next button leads to the error screen.
     */
    private var pairingError: PairingError? = null

    /**
     * Retry ignores the given error and restarts WaterDropPairingActivity with a cleared stack, so
     * pairing begins again from scratch.
     */
    private val retryClickListener = object : OnRetryClickListener {
        override fun onRetryClick(error: PairingError?) {
            (requireActivity() as DefaultActivity).startActivityAndClearStack(
                true,
                WaterDropPairingActivity::class.java,
                null,
                "WDPairingFragment"
            )
        }
    }

    /**
     * Shows a failure from any stage by marking the current step as errored and filling it to 100
     * over 500 ms.
     */
    fun showError(error: PairingError) {
        activity?.runOnUiThread {
            isPairingSuccess = false
            // PairingHelper.errorCount persists across retries. For example, the first failure
            // sets it to 1 and shows the real error; after a retry, a second failure reaches 2,
            // shows WATER_DROP_SECOND_ERROR instead and resets the count to 0.
            PairingHelper.errorCount++
            pairingError = error
            if (PairingHelper.errorCount == 2) {
                pairingError = PairingError.WATER_DROP_SECOND_ERROR
                PairingHelper.errorCount = 0
            }
            nextBtn.isEnabled = true
            nextBtn.text = getString(R.string.see_error)
            pairingStepAdapter.setHasError(true)
            progressView.setHasError(true)
            progressView.updateProgress(100, progressView.getCurrentStep(),500)
        }
    }

    private val webSocketResponseListener: WebSocketManager.OnWebSocketResponseListener =
        object : WebSocketManager.OnWebSocketResponseListener {
            // Only ERROR responses are handled here; other responses are ignored, and progress
            // moves on in onClose.
            override fun onSuccess(uuid: String, responseType: WSClient.ResponseType, response: String) {
                if (responseType == WSClient.ResponseType.ERROR) {
                    showError(PairingError.WATER_DROP_WIFI_CONNECTION_FAILED)
                }
            }

            override fun onClose(uuid: String) {
                // Guards against callbacks arriving after the fragment is detached, where
                // requireContext and view access would fail.
                if (!isAdded) return

                // Once an error has been shown, a later socket close is ignored instead of moving
                // on.
                if (!isPairingSuccess) {
                    return
                } else if (uuid == sendWifiUUID) { // ALL OK, check is synchronized
                    // Below Android 10 the phone is reconnected to the user's wifi before the
                    // synchronization check; from Android 10 on, the test wifi is disconnected and
                    // the check starts directly.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        connectPhoneToUserWifi()
                    } else {
                        TestWifiConnectionManager.INSTANCE.disconnectWifi()
                        startGatewaySynchroCheck()
                    }
                }
            }

            override fun onError(uuid: String, exception: java.lang.Exception) {
                showError(PairingError.WATER_DROP_WIFI_CONNECTION_FAILED)
            }
        }

    /**
     * Send wifi ssid and password to water drop through websocket
     * @param ssid Wifi ssid
     * @param password Wifi password
     */
    fun sendConfig(ssid: String, password: String) {
        // Reset so that a socket close after a new send is handled instead of being ignored
        // because of an earlier error.
        isPairingSuccess = true
        WebSocketManager.getInstance().sendWifiConfig(ssid, password, webSocketResponseListener)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                // Animates step 0 up to 70% over 5000 ms while the configuration is sent.
                progressView.updateProgress(70, 0, 5000)
            }
            .subscribe(
                { uuid: String -> sendWifiUUID = uuid },
                Consumer { obj: Throwable -> obj.printStackTrace() })
            .addTo(disposables)
    }

    /**
     * Check if the water drop is synchronized with the server
     */
    private fun startGatewaySynchroCheck() {
        // If the fragment has no activity, the block never runs and no check starts.
        activity?.runOnUiThread {
            // Prefers the cached account and falls back to ATAccountManager.getAccount.
            val account = ATAccountManager.getCacheAccount() ?: ATAccountManager.getAccount()
            if (account == null) {
                showError(PairingError.WATER_DROP_SERVER_CONNECTION_FAILED)
                return@runOnUiThread
            }

            TestWifiConnectionManager.INSTANCE.useInternetInterface(requireContext(), false)

            // Both connectPhoneToUserWifi and onClose lead here, so a running poll is disposed
            // before a new one starts.
            isSynchronizedDisposable?.dispose()


            isSynchronizedDisposable = WifiPairingHelper.startIsSynchronized(account.email, gatewayId!!)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    // Fills step 0 in 400 ms, then slowly animates step 1 to 75% over 40 seconds
                    // while polling runs.
                    progressView.updateProgress(100, 0, 400) {
                        progressView.updateProgress(75, 1, 40000)
                    }
                }
                .subscribe(
                    {
                        // Fills step 1 first, then branches. A wifi update completes step 2 at
                        // once, account creation calls createAccount, and any other case calls
                        // attachGateway.
                        progressView.updateProgress(100, 1, 400) {
                            if (isUpdateWifi) {
                                progressView.updateProgress(100, 2, 1000)
                            } else if (isAccountCreation) {
                                createAccount()
                            } else {
                                attachGateway()
                            }
                        }
                    },
                    {
                        it.printStackTrace()
                        // A missing host only shows the dialog; pairingError stays unset and the
                        // next button is not enabled by this path.
                        if (it is UnknownHostException) {
                            showNetworkUnavailableDialog()
                        } else {
                            showError(PairingError.WATER_DROP_SERVER_CONNECTION_FAILED)
                        }
                    }).addTo(disposables)

        }
    }

    /**
     * Create the user account with the water drop gateway
     */
    fun createAccount() {
        // Uses only the cached account, unlike attachGateway and the synchronization check, which
        // fall back to getAccount.
        val account = ATAccountManager.getCacheAccount()
        if (account == null) {
            showError(PairingError.WATER_DROP_SERVER_CONNECTION_FAILED)
            return
        }
        // Creates the account, initialises the device with false as its third argument, and then
        // waits IHM_TYPE_STATE_DELAY seconds. A failure at any stage is shown as a server
        // connection error.
        ATAccountManager.createAccount(gatewayId)
                .andThen(WifiPairingHelper.initDevice(account.email, gatewayId, false))
                .andThen(Completable.timer(IHM_TYPE_STATE_DELAY, TimeUnit.SECONDS))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe() {
                    // The analytics event is logged at subscription time, before the account
                    // creation has succeeded.
                    AnalyticsManager.getInstance().logEvent(AnalyticsEvent.ACCOUNT_CREATION)
                    progressView.updateProgress(80, 2, 20000)
                }
                .subscribe(
                        {
                            progressView.updateProgress(100, 2, 400)
                        },
                        {
                            it.printStackTrace()
                            showError(PairingError.WATER_DROP_SERVER_CONNECTION_FAILED)
                        }
                )
                .addTo(disposables)
    }

    /**
     * The dialog is built once and reused, and it is only shown when not already visible, so
     * repeated failures do not stack dialogs.
     */
    private var networkUnavailableDialog: Dialog? = null
    fun showNetworkUnavailableDialog() {
        // A null context means the fragment is detached, so no dialog can be built.
        if (context == null) return

        if (networkUnavailableDialog == null) {
            networkUnavailableDialog = AlertDialog.Builder(context)
                .setTitle(R.string.caution)
                .setMessage(R.string.wifi_pairing_failure_network_unavailable)
                .setPositiveButton(
                    R.string.ok
                ) { di: DialogInterface, i: Int -> di.dismiss() }
                .create()
        }

        networkUnavailableDialog?.let {
            if (!it.isShowing)
                it.show()
        }
    }

    /**
     * Attach the water drop to the user gateway
     */
    fun attachGateway() {
        val account = ATAccountManager.getCacheAccount() ?: ATAccountManager.getAccount()

        if (account == null) {
            showError(PairingError.WATER_DROP_SERVER_CONNECTION_FAILED)
            return
        }

        // Set before attaching and cleared only in the error branch below.
        WifiPairingHelper.expectWaterDrop = true


        // Completes once the hot water production device has been created
        val emitter = Completable.create {

            val deviceManagerListener : DeviceManagerListener  = object : DeviceManagerListener {
                override fun onDeviceCreated(string: String) {
                    val device = DeviceManager.getInstance().getDeviceByUrl(string);

                    if (device is AtlanticDomesticHotWaterProduction) {
                        deviceUrl = device.deviceUrl
                        it.onComplete()
                    }
                }
                override fun onDeviceUpdated(string: String) {
                }
                override fun onDeviceStateChanged(string: String, list: MutableList<DeviceState>) {
                }
                override fun onDeviceRemoved(string: String) {
                }
                override fun onDeviceEvent(listString: List<String>) {
                }
            }
            DeviceManager.getInstance().registerListener(deviceManagerListener);
            it.setCancellable { DeviceManager.getInstance().unregisterListener(deviceManagerListener) }
        }


        // The device listener is subscribed only after attachGateway completes. The device must
        // then appear within 10000 ms or a TimeoutException ends the chain, after which the device
        // is initialised with true and IHM_TYPE_STATE_DELAY seconds pass before step 2 fills.
        WifiPairingHelper.attachGateway(gatewayId)
                .andThen(emitter.timeout(10000,TimeUnit.MILLISECONDS))
                .andThen (WifiPairingHelper.initDevice(account.email, gatewayId, true))
                .andThen(Completable.timer(IHM_TYPE_STATE_DELAY, TimeUnit.SECONDS))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    // Animates step 2 to 80% over 20 seconds while the chain runs.
                    progressView.updateProgress(80, 2, 20000)
                }
                .subscribe(
                        {
                            progressView.updateProgress(100, 2, 400)
                        },
                        {
                            it.printStackTrace()
                            WifiPairingHelper.expectWaterDrop = false
                            showError(PairingError.WATER_DROP_SERVER_CONNECTION_FAILED)
                        }
                )
                .addTo(disposables)
    }

    private fun connectPhoneToUserWifi() {
        // The synchronization check starts whether or not the phone reconnects; a failed
        // reconnection is only printed.
        WifiPairingHelper.connectPhoneToWifi(requireContext(), ssid!!, password!!, "WPA")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    startGatewaySynchroCheck()
                }, {
                    it.printStackTrace()
                    startGatewaySynchroCheck()
                })
                .addTo(disposables)
    }


    /**
     * IHM_TYPE_STATE_DELAY is a number of seconds, waited after device initialisation in both
     * createAccount and attachGateway before step 2 is filled.
     */
    companion object {

        // Delay to have IHM Type OK state
        const val IHM_TYPE_STATE_DELAY : Long = 15

        /**
         * Builds a {@link WaterDropPairingProgressFragment}'s instance
         *
         * @param ssid  Wifi ssid
         * @param password  Wifi password
         * @param gatewayId  Identifier of the gateway
         * @param isAccountCreation  Indicates if the user is currently creating an account
         * @param isUpdateWifi  Indicates if the user is currently updating wifi
         * @return  A ready to use {@link WaterDropPairingProgressFragment}'s instance
         */
        fun newInstance(
                ssid: String,
                password: String,
                gatewayId: String,
                isAccountCreation: Boolean,
                isUpdateWifi: Boolean
        ): WaterDropPairingProgressFragment =
                WaterDropPairingProgressFragment().apply {
                    // These keys must match the ones read in onViewCreated; the gateway id is
                    // stored under "bridgeNumber".
                    arguments = Bundle().apply {
                        putString("ssid", ssid)
                        putString("password", password)
                        putString("bridgeNumber", gatewayId)
                        putBoolean("createAccount", isAccountCreation)
                        putBoolean("updateWifi", isUpdateWifi)
                    }
                }


    }



}
