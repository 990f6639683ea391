/*
 * Runs the thermostat's four-step pairing screen: it sends Wi-Fi credentials to the smart
 * interface, polls its connectivity status until it reports the cloud, then reads the zone count,
 * closes the access point, registers the gateway and starts pairing. PairingProgressView animates
 * each step and reports step changes back through its listener. Step 0 starts the chain, and each
 * network stage starts the next one from the onEnd callback of updateProgress. Any failure goes to
 * showErrorState, which turns the next button into an error link. Retrying resets the view to step
 * 0, which sends the credentials again. Every subscription is added to the inherited disposables.
 */
package com.drarefen.atlantic.fragments.pairing.devices.pac.thermostat

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.adapters.PairingStepAdapter
import com.drarefen.atlantic.api.ConnectivityStatus
import com.drarefen.atlantic.api.RetrofitInstance
import com.drarefen.atlantic.api.SmartInterfaceService
import com.drarefen.atlantic.api.WifiConfig
import com.drarefen.atlantic.fragments.pairing.devices.PairingFragment
import com.drarefen.atlantic.listeners.OnRetryClickListener
import com.drarefen.atlantic.managers.pairing.ThermostatPairingManager
import com.drarefen.atlantic.models.PairingError
import com.drarefen.atlantic.models.PairingStep
import com.drarefen.atlantic.views.pairing.PairingProgressView
import com.drarefen.epos.manager.PollManager

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class ThermostatPairingProgressFragment: PairingFragment() {

    companion object {
        const val TAG = "TPairingProgress"
        /**
         * The keys written here are read later with !!, so the fragment must be built through this
         * factory or those reads throw.
         */
        fun newInstance(ssid: String, password: String, gatewayId: String): ThermostatPairingProgressFragment {
            return ThermostatPairingProgressFragment().apply {
                arguments = Bundle().apply {
                    putString("ssid", ssid)
                    putString("password", password)
                    putString("bridgeNumber", gatewayId)
                }
            }
        }
    }

    // The smart interface is reached on its own access point
    private val service: SmartInterfaceService by lazy {
        RetrofitInstance.create(ThermostatPairingFragment.URL, SmartInterfaceService::class)
    }

    /**
     * Counts failures since the last reset; see showErrorState for how it cycles.
     */
    private var errorCount: Int = 0

    private var pairingError: PairingError? = null

    /**
     * Clears every error flag and disables the button. It then pops the error screen and calls
     * setStep(0), which reaches the listener's newStep == 0 branch and resends the credentials.
     */
    private val retryClickListener = object : OnRetryClickListener {
        override fun onRetryClick(error: PairingError?) {
            updateToolbarTitle(getString(R.string.heater_search), true)
            progressView.setHasError(false)
            pairingStepAdapter.setHasError(false)
            pairingError = null
            nextBtn.text = getString(R.string.next)
            nextBtn.isEnabled = false
            (activity as DefaultActivity).popFragment("PairingError")
            progressView.setStep(0)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(
            R.layout.fragment_thermostat_pairing_progress,
            container,
            false
        )
        // These lateinit views must be set here, because onActivityCreated and all later callbacks
        // use them.
        progressView = view.findViewById(R.id.progressView)
        recyclerView = view.findViewById(R.id.recyclerView)
        nextBtn = view.findViewById(R.id.next_button)

        return view
    }

    override fun getFragmentTag(): String {
        return TAG
    }

    override fun getFragmentTitle(): String {
        return getString(R.string.add_thermostat_connection_in_progress)
    }

    private lateinit var progressView: PairingProgressView

    private lateinit var recyclerView: RecyclerView

    private lateinit var pairingStepAdapter: PairingStepAdapter

    private lateinit var nextBtn: Button

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Throws if the arguments were not set by newInstance.
        val ssid = arguments?.getString("ssid")!!
        val password = arguments?.getString("password")!!

        val steps = listOf(
            PairingStep.THERMOSTAT_SEND_CREDENTIALS,
            PairingStep.THERMOSTAT_FAI,
            PairingStep.THERMOSTAT_IOT_HUB,
            PairingStep.THERMOSTAT_MAGELLAN,
        )

        recyclerView.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        pairingStepAdapter = PairingStepAdapter(requireContext(), steps)
        recyclerView.adapter = pairingStepAdapter

        progressView.setStepCount(steps.size)
        // The listener is attached from a posted runnable, so it is registered on a later
        // main-thread pass rather than right away.
        progressView.post {
            progressView.setListener(object : PairingProgressView.Listener {
                override fun onStepChange(newStep: Int) {
                    // Only step 0 starts network work; later steps just move the adapter's
                    // highlight.
                    if (newStep == 0) {
                        sendConfig(ssid, password)
                    }
                    pairingStepAdapter.setStep(newStep)
                    // With four steps, a newStep of 4 means every step is done, so the user may
                    // continue.
                    if (newStep >= steps.size) {
                        nextBtn.isEnabled = true
                    }
                }
            })
        }

        nextBtn.setOnClickListener {
            val error = pairingError
            // A stored error sends the user to the error screen instead of the zone screen.
            if (error != null) {
                addErrorFragment(error, retryClickListener)
            } else {
                stepListener?.addFragment(ThermostatSingleZoneFragment.newInstance())
            }
        }
    }

    /**
     * Stages pass their next request as onEnd, so it starts only after the bar animation ends.
     */
    fun updateProgress(progress: Int, step: Int, duration: Long, onEnd: () -> Unit = {}) {
        progressView.updateProgress(progress, step, duration, onEnd)
    }

    private fun showErrorState(error: PairingError) {
        errorCount++
        pairingError = error

        // Example: the first failure sets errorCount to 1 and shows its own error. The second sets
        // it to 2, swaps in THERMOSTAT_SECOND_ERROR and resets the count to 0, so a third failure
        // acts like the first.
        if (errorCount == 2) {
            pairingError = PairingError.THERMOSTAT_SECOND_ERROR
            errorCount = 0
        }

        nextBtn.isEnabled = true
        nextBtn.text = getString(R.string.see_error)
        pairingStepAdapter.setHasError(true)
        progressView.setHasError(true)
        // Fills the current step's bar over 500 ms so the error shows on the step that failed.
        progressView.updateProgress(100, progressView.getCurrentStep(), 500)
    }

    /**
     * An empty password is sent through the one-argument WifiConfig, with no password field.
     */
    fun sendConfig(ssid: String, password: String) {
        disposables.add(service.sendConfig(
            if (password.isEmpty()) WifiConfig(ssid) else WifiConfig(
                ssid,
                password
            )
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                // Stops the shared PollManager polling before the access point is contacted, then
                // shows step 0 half done.
                PollManager.getInstance().stopPolling()
                updateProgress(50, 0, 1000)
            }
            .subscribe(
                { response ->
                    updateProgress(100, 0, 500) {
                        // Status polling starts only once step 0 has been animated to full.
                        startPolling()
                    }
                },
                {
                    it.printStackTrace()
                    showErrorState(PairingError.THERMOSTAT_FAI_CONNECTION_FAILED)
                }))
    }

    /**
     * These locals are captured by the lambdas below and act as the poll's shared state. takeWhile
     * reads them on each tick, and the result handler sets them.
     */
    fun startPolling() {
        var isConnected = false
        var isConnectedToFAI = false
        var tryCount = 0

        // A tick comes each second, the first after one second. tryCount rises per response, so
        // ticks pass until 21 responses have arrived (0 through 20 pass the test) or the cloud is
        // seen.
        disposables.add(Observable.interval(1, TimeUnit.SECONDS)
            .takeWhile { !isConnected && tryCount <= 20 }
            .flatMapSingle { service.getStatus() }
            .doOnNext { tryCount += 1 }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                pairingStepAdapter.setStep(1)
                updateProgress(50, 1, 2000)
            }
            .subscribe(
                { response ->
                    when(ConnectivityStatus.fromValue(response.connectivityStatus)) {
                        // Internet is reached: step 1 is finished, and step 2 is shown at 70%
                        // while the poll waits for the cloud status.
                        ConnectivityStatus.FAI -> {
                            updateProgress(100, 1, 800) {
                                updateProgress(70, 2, 2000) {}
                            }
                            isConnectedToFAI = true
                        }
                        ConnectivityStatus.Cloud -> {
                            // The cloud was reported without an earlier internet status, so step 1
                            // is finished first and then step 2, before the zones are read.
                            if (!isConnectedToFAI) {
                                updateProgress(100, 1, 800) {
                                    updateProgress(100, 2, 800) {
                                        getZones()
                                    }
                                }
                            } else {
                                updateProgress(100, 2, 800) { getZones() }
                            }

                            // Makes takeWhile stop at the next tick, so the completion handler
                            // does not report an error.
                            isConnected = true
                        }
                        else -> {}
                    }
                },
                {
                    // Any failed status request ends the poll with a connection error.
                    showErrorState(PairingError.THERMOSTAT_CONNECTION_FAILED)
                },
                {
                    // Completing without the cloud status means the try limit ran out.
                    if (!isConnected) {
                        showErrorState(PairingError.THERMOSTAT_CONNECTION_FAILED)
                    }
                }))
    }

    /**
     * Runs in a fixed order: the zone count (its value is not used), closing the access point,
     * adding the gateway with the stored bridge number, then starting pairing. A failure at any
     * stage skips the rest and shows the error.
     */
    fun getZones() {
        disposables.add(service.getZoneCount()
            .subscribeOn(Schedulers.io())
            .doOnSubscribe {
                updateProgress(70, 3, 800)
            }
            .flatMap {
                service.closeAccessPoint()
            }
            .flatMap { ThermostatPairingManager.addGateway(arguments?.getString("bridgeNumber")!!) }
            .flatMapCompletable {
                ThermostatPairingManager.startPairing()
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Fills the last step once pairing has started.
                updateProgress(100, 3, 800)
            }, {
                showErrorState(PairingError.THERMOSTAT_CONNECTION_FAILED)
            }))
    }
}
