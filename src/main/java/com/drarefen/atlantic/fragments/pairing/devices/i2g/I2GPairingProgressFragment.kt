/*
 * Runs the I2G pairing progress screen. It reads the step list, place and subtype from the
 * fragment arguments and shows the steps in a list and a PairingProgressView. When the progress
 * view reaches step 0, the first step starts: either the I2G search through I2GPairingManager, or
 * place preparation. Place preparation may create the place over SOAP, then relocates the devices
 * with RelocateManager and starts twinning. Manager status callbacks move the progress view
 * forward. Failures pass through checkErrors and setPairingError, which switch the next button to
 * open the error page. Without an error, the next button routes to an activity chosen by the
 * pairing phase and the number of discovered devices, and onDestroy removes the listeners
 * registered here.
 */
package com.drarefen.atlantic.fragments.pairing.devices.i2g

import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.drarefen.atlantic.Atlantic
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.activities.pairing.devices.i2g.I2GSearchExplanationActivity
import com.drarefen.atlantic.activities.pairing.devices.i2g.I2GTwinDetectionActivity
import com.drarefen.atlantic.activities.pairing.place.PlaceTypeListActivity
import com.drarefen.atlantic.activities.pairing.place.SelectPlaceActivity
import com.drarefen.atlantic.activities.pairing.summary.I2GPairingSummaryActivity
import com.drarefen.atlantic.adapters.PairingStepAdapter
import com.drarefen.atlantic.extensions.fadeIn
import com.drarefen.atlantic.extensions.fadeOut
import com.drarefen.atlantic.extensions.registerNetworkCallback
import com.drarefen.atlantic.extensions.unregisterNetworkCallback
import com.drarefen.atlantic.fragments.pairing.PairingProgressFragment
import com.drarefen.atlantic.fragments.pairing.devices.PairingFragment
import com.drarefen.atlantic.fragments.pairing.errors.PairingErrorFragment
import com.drarefen.atlantic.helpers.SnackBarHelper
import com.drarefen.atlantic.helpers.assistedtimeprogram.AssistedTimeProgramHelper
import com.drarefen.atlantic.listeners.OnRetryClickListener
import com.drarefen.atlantic.managers.RelocateManager
import com.drarefen.atlantic.managers.pairing.I2GPairingManager
import com.drarefen.atlantic.middleware.SoapCallback
import com.drarefen.atlantic.middleware.manager.MiddlewareHelper
import com.drarefen.atlantic.middleware.manager.PlaceSoapManager
import com.drarefen.atlantic.middleware.model.MiddlewareError
import com.drarefen.atlantic.middleware.model.output.AddPlaceOutput
import com.drarefen.atlantic.models.DeviceType
import com.drarefen.atlantic.models.I2GSubType
import com.drarefen.atlantic.models.PairingError
import com.drarefen.atlantic.models.PairingStatus
import com.drarefen.atlantic.models.PairingStep
import com.drarefen.atlantic.models.PlaceType
import com.drarefen.atlantic.views.SelectableCardView
import com.drarefen.atlantic.views.pairing.PairingProgressView
import com.drarefen.epos.listeners.EPPlaceManagerListener
import com.drarefen.epos.manager.DeviceAreaManager
import com.drarefen.epos.manager.DeviceManager
import com.drarefen.epos.manager.EPPlaceManager
import com.drarefen.epos.manager.EPPlacesManager
import com.drarefen.epos.manager.GatewayManager
import com.drarefen.epos.models.Place
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers

class I2GPairingProgressFragment : PairingFragment(), I2GPairingManager.I2GPairingListener {

    lateinit var pairingLayout: ConstraintLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var lottieView: LottieAnimationView
    lateinit var pairingStepAdapter: PairingStepAdapter
    lateinit var progressView: PairingProgressView
    lateinit var nextBtn: Button

    lateinit var roomCardView: SelectableCardView

    /**
     * Device URLs found by the search; refreshed from I2GPairingManager and passed as "deviceUrls"
     * to whichever activity follows.
     */
    private var discoveredDevices: MutableList<String> = mutableListOf()
    /**
     * Set by checkPlace when the existing place has no devices; forwarded to the summary screen.
     */
    private var selectedEmptyPlace: Boolean = false
    /**
     * Set when checkPlace had to create the place because its OID was not known locally; forwarded
     * to the summary screen.
     */
    private var usedPlaceCreation: Boolean = false
    private val progressFragment: PairingProgressFragment by lazy { PairingProgressFragment() }
    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    /**
     * Starts from the "placeOid" argument and is replaced by the OID returned when checkPlace
     * creates the place.
     */
    var placeOid = ""
    var placeName = ""
    var placeType: PlaceType? = null
    private var i2gSubType: I2GSubType? = null
    /**
     * Renames the generated JVM setter, which would otherwise have the same signature as the
     * setPairingError(PairingError) method below.
     */
    @set:JvmName("assignPairingError")
    var pairingError: PairingError? = null
    /**
     * Parsed from the "steps" argument; its order sets the progress view's step count and decides
     * which step runs first.
     */
    var steps = listOf<PairingStep>()

    /**
     * Makes the TWINNING_EXIT progress transition happen only once, even if the status is reported
     * again.
     */
    private var receivedTwinningExit : Boolean = false
    private var placeManagerListener: EPPlaceManagerListener? = null
    var internetDialog: AlertDialog? = null
    /**
     * Taken from "lastSteps"; it changes the title, the button label and the destination in
     * goToNextActivity.
     */
    var secondPairingPart = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val view = inflater.inflate(R.layout.fragment_i2g_pairing_progress, container, false)
        pairingLayout = view.findViewById(R.id.pairing_layout)
        progressView = view.findViewById(R.id.progressView)
        recyclerView = view.findViewById(R.id.recyclerView)
        nextBtn = view.findViewById(R.id.next_button)
        lottieView = view.findViewById(R.id.lottieView) as LottieAnimationView
        roomCardView = view.findViewById(R.id.room_selectableCardView) as SelectableCardView

        return view
    }

    /**
     * Picks the finalize title when the "lastSteps" argument is true and the search title
     * otherwise, including when there are no arguments.
     */
    override fun getFragmentTitle(): String {

        return Atlantic.APP_RESOURCES.getString(
            if (arguments?.getBoolean("lastSteps") == true) {
                R.string.finalize_pairing_add
            } else {
                R.string.heater_search
            }
        )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Sets the app-wide pairing flag as soon as this screen starts.
        Atlantic.isInPairingProcess = true
        placeOid = arguments?.getString("placeOid") ?: ""
        placeType = arguments?.getSerializable("placeType") as PlaceType?
        placeName = arguments?.getString("placeName") ?: ""
        secondPairingPart = arguments?.getBoolean("lastSteps") ?: false
        val stepsString = arguments?.getStringArrayList("steps") ?: arrayListOf()
        // Enum valueOf throws IllegalArgumentException if a name does not match a PairingStep, so
        // the argument list must hold exact constant names.
        steps = stepsString.map { PairingStep.valueOf(it) }
        discoveredDevices = I2GPairingManager.getInstance().discoveredActuators
        i2gSubType  =  arguments?.getSerializable("i2gSubType") as I2GSubType?

        recyclerView.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        pairingStepAdapter = PairingStepAdapter(requireContext(), steps)
        recyclerView.adapter = pairingStepAdapter

        // In the second phase the button finalizes instead of moving to the next screen.
        if (secondPairingPart) {
            nextBtn.text = getString(R.string.finalize)
        }

        progressFragment.setOnRetryClickListener(retryClickListener)

        // The step count must be set before step changes are reported, because onStepChange
        // indexes into steps.
        progressView.setStepCount(steps.size)
        // post defers listener registration to a later main-thread pass, after the view has been
        // attached.
        progressView.post {
            progressView.setListener(object : PairingProgressView.Listener {
                override fun onStepChange(newStep: Int) {
                    // The gateway is checked on every step change; if it is down the error is
                    // recorded and its page is shown at once. If this is the second recorded
                    // error, that page is SECOND_ERROR.
                    if (!isGatewayAlive()) {
                        setPairingError(PairingError.BRIDGE_DISCONNECTED)
                        pairingError?.let { addErrorFragment(it) }
                        return
                    }

                    // Only step 0 starts work here; later steps move forward through manager
                    // callbacks that update the progress view.
                    if (newStep == 0) {
                        if (secondPairingPart) {
                            placeType?.let {
                                roomCardView.init(placeName, it.icon)
                            }
                        }

                        startPairingStep(steps[0])
                    }
                    // A step index past the end maps to I2G_DONE; with 3 steps, newStep 3 shows
                    // the done animation.
                    updateBottomView(if (newStep < steps.size) steps[newStep] else PairingStep.I2G_DONE)
                    pairingStepAdapter.setStep(newStep)

                    // Next only becomes usable once every step is complete, or earlier if
                    // setPairingError enables it.
                    if (newStep >= steps.size) {
                        nextBtn.isEnabled = true
                    }
                }
            })
        }

        nextBtn.setOnClickListener {
            // A recorded error takes priority: the button opens the error page rather than
            // navigating.
            pairingError?.let { addErrorFragment(it, retryClickListener) } ?: goToNextActivity()
        }

        activity?.let { activity ->
            networkCallback = activity.registerNetworkCallback { connectionStatusCb ->
                if (!connectionStatusCb) {
                    activity.runOnUiThread {
                        // The dialog is built once and reused on later connection losses.
                        if (internetDialog == null) {
                            internetDialog = AlertDialog.Builder(requireContext())
                                .setCancelable(false)
                                .setMessage(R.string.no_connection)
                                .setPositiveButton(R.string.ok) { dialog, _ -> dialog.dismiss() }
                                .create()
                        }
                        // Showing only while attached and not already visible stops repeated
                        // callbacks from stacking dialogs; each shown loss also counts as a
                        // NO_ANSWER error.
                        if (internetDialog?.isShowing == false && this.isAdded) {
                            internetDialog?.show()
                            setPairingError(PairingError.NO_ANSWER)
                        }
                    }
                }
            }
        }
    }

    /**
     * A non-null error restarts the flow from the search explanation screen with a cleared back
     * stack. A null error resets the error state and the UI, closes the error page and moves the
     * progress view back to step 0.
     */
    private val retryClickListener = object : OnRetryClickListener {
        override fun onRetryClick(error: PairingError?) {
            if (error != null) {
                (requireActivity() as DefaultActivity).startActivityAndClearStack(
                    true, I2GSearchExplanationActivity::class.java,
                    Bundle().apply { putSerializable("i2gSubType", i2gSubType) }, "I2GSearchExp"
                )
            } else {
                updateToolbarTitle(getString(R.string.heater_search), false)
                progressView.setHasError(false)
                pairingStepAdapter.setHasError(false)
                pairingError = null
                nextBtn.text = getString(R.string.next)
                // Disabled again until the rerun completes or fails.
                nextBtn.isEnabled = false
                (activity as DefaultActivity).popFragment("PairingError")
                progressView.setStep(0)
            }
        }
    }

    /**
     * Undoes the network callback and the manager listeners registered during setup.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Undo the network registration and the manager listeners made during setup.
        context?.unregisterNetworkCallback(networkCallback)
        placeManagerListener?.let { EPPlaceManager.getInstance().unregisterListener(it) }
        placeManagerListener = null
        I2GPairingManager.getInstance().unregister()
    }

    /**
     * A pageTitle of -1 means the error keeps the current toolbar title.
     */
    fun addErrorFragment(error: PairingError) {
        if (error.pageTitle != -1) {
            updateToolbarTitle(getString(error.pageTitle), false)
        }

        // The error page uses the icon of the subtype's last step, or -1 when no subtype or steps
        // are known.
        val icon = i2gSubType?.steps?.last()?.icon ?: -1

        (activity as? DefaultActivity)?.let {
            it.addFragment(PairingErrorFragment.newInstance(error, icon).apply {
                setOnRetryClickListener(retryClickListener)
            }, "PairingError")
        }
    }

    /**
     * Routing: the second phase goes to the summary. Otherwise, more than 5 devices shows
     * SECOND_ERROR, 2 to 5 go to twin detection, and 0 or 1 go to place-type creation when no
     * places exist or to place selection when they do. For example, 3 devices lead to
     * I2GTwinDetectionActivity.
     */
    private fun goToNextActivity() {

        (activity as? DefaultActivity)?.let { activity ->

            if (this.secondPairingPart) {
                // The current activity is finished before the next is started, so this screen is
                // not left on the back stack.
                activity.finish()
                val intent = Intent(this.activity, I2GPairingSummaryActivity::class.java)
                intent.putStringArrayListExtra("deviceUrls", ArrayList(discoveredDevices))
                intent.putExtra("placeOid", placeOid)
                intent.putExtra("selectedEmptyPlace", selectedEmptyPlace)
                intent.putExtra("usedPlaceCreation", usedPlaceCreation)
                activity.startActivity(intent)
                return
            }

            // Re-read just before routing so the count reflects the manager's latest discoveries.
            discoveredDevices = I2GPairingManager.getInstance().discoveredActuators

            if (discoveredDevices.size > 5) {
                addErrorFragment(PairingError.SECOND_ERROR)
            } else if (discoveredDevices.size > 1) {
                activity.finish()

                val intent = Intent(context, I2GTwinDetectionActivity::class.java)
                intent.putStringArrayListExtra("deviceUrls", ArrayList(discoveredDevices))
                intent.putExtra("i2gSubType", i2gSubType)
                activity.startActivity(intent)
            } else {
                if (EPPlacesManager.getInstance().allPlaces.isEmpty()) {
                    activity.finish()
                    val intent = Intent(context, PlaceTypeListActivity::class.java)
                    intent.putExtra("deviceType", DeviceType.I2G)
                    intent.putExtra("canGoBack", false)
                    intent.putExtra("isPairing", true)
                    intent.putStringArrayListExtra("deviceUrls", ArrayList(discoveredDevices))
                    intent.putExtra("i2gSubType", i2gSubType)
                    activity.startActivity(intent)
                } else {
                    activity.finish()
                    val intent = Intent(requireContext(), SelectPlaceActivity::class.java)
                    intent.putExtra("deviceType", DeviceType.I2G)
                    intent.putExtra("canGoBack", false)
                    intent.putExtra("isPairing", true)
                    intent.putStringArrayListExtra("deviceUrls", ArrayList(discoveredDevices))
                    intent.putExtra("i2gSubType", i2gSubType)

                    activity.startActivity(intent)
                }
            }
        }
    }

    /**
     * The room card is visible only during place preparation; the animation is shown only for
     * steps that name a Lottie file.
     */
    fun updateBottomView(step: PairingStep) {
        if (step == PairingStep.I2G_PLACE_PREPARATION) {
            roomCardView.fadeIn().start()
        } else {
            roomCardView.fadeOut().start()
        }

        // An empty file name means the step has no animation, so the view is faded out instead of
        // loaded.
        if (step.animationFileName.isNotEmpty()) {
            lottieView.fadeIn().start()
            // Each animated step loops its animation until the bottom view changes.
            lottieView.setAnimation(step.animationFileName)
            lottieView.repeatCount = LottieDrawable.INFINITE
            lottieView.playAnimation()
        } else {
            lottieView.fadeOut().start()
        }
    }

    /**
     * Only search and place preparation start work; other steps just update the bottom view.
     */
    fun startPairingStep(step: PairingStep) {
        when (step) {
            PairingStep.I2G_SEARCH -> {
                // The second argument is the step index, as setPairingError passes
                // progressView.currentStep; the search then starts with this fragment as the
                // pairing listener.
                progressView.updateProgress(60, 0, 3000)
                I2GPairingManager.getInstance().startPairing(this)
            }
            PairingStep.I2G_PLACE_PREPARATION -> {
                checkPlace()
            }
            else -> {}
        }

        updateBottomView(step)
    }

    /**
     * A place missing from EPPlacesManager is created remotely first; relocation starts only after
     * the new place appears locally. An existing place goes straight to relocation once its
     * progress animation ends.
     */
    private fun checkPlace() {
        val place = EPPlacesManager.getInstance().getPlaceByOID(placeOid)

        if (place == null) {
            usedPlaceCreation = true
            // Moves step 0 partway while the creation request is in flight.
            progressView.updateProgress(50, 0, 800)
            MiddlewareHelper.ifHasCredentials { userId, gatewayId ->
                PlaceSoapManager.getInstance().createPlace(
                    userId,
                    gatewayId,
                    placeName,
                    placeType!!.id,
                    object : SoapCallback<AddPlaceOutput> {
                        // A null result does nothing more, so the screen waits without recording
                        // an error. placeType is force-unwrapped when the request is built, so it
                        // must be set whenever the place is unknown.
                        override fun onSuccess(result: AddPlaceOutput?) {
                            if (result != null) {
                                placeOid = result.ovkOid
                                Log.e("I2GPairingProgress", "Result : ${result.ovkOid}")
                                // Waits for the place list to change, because the created OID may
                                // not be in EPPlaceManager yet when the SOAP call returns.
                                placeManagerListener = object  :
                                    EPPlaceManagerListener {
                                    override fun onPlacesChanged() {
                                        val place = EPPlaceManager.getInstance()
                                            .getPlace(result.ovkOid)
                                        if (place != null) {
                                            Log.e("I2GPairingProgress", "Place not null")
                                            progressView.updateProgress(100, 0, 2000) {
                                                startRelocate(place)
                                            }
                                            // Unregistering once the place is found means
                                            // relocation starts only once, even if places change
                                            // again.
                                            EPPlaceManager.getInstance().unregisterListener(this)
                                            placeManagerListener = null
                                        }
                                    }

                                }
                                placeManagerListener?.let { EPPlaceManager.getInstance().registerListener(it) }
                            }
                        }

                        // A creation failure shows a snackbar and records a pairing error.
                        override fun onError(error: MiddlewareError?) {
                            // A creation failure shows a snackbar and goes through checkErrors,
                            // which records BRIDGE_DISCONNECTED or NO_ANSWER.
                            SnackBarHelper.showErrorSnackBar(pairingLayout, error)
                            checkErrors(null)
                        }
                    })
            }
        } else {
            // Recorded for the summary: true when the chosen place has no devices yet.
            selectedEmptyPlace = EPPlacesManager.getInstance().getDevicesByPlaceOID(placeOid).isEmpty()
            progressView.updateProgress(100, 0, 2000) { startRelocate(place) }
        }
    }

    /**
     * Subscribes to relocation results before starting relocation, so results emitted during the
     * start call can be seen. The devices move from the root place into the target place.
     */
    fun startRelocate(place: Place) {
        // Ensures that only the first onNext starts twinning; later emissions only set the flag
        // again.
        var relocated = false
        // Null if no root place is known; passed as the source place of the move.
        val rootPlaceOid = DeviceAreaManager.getInstance().rootPlace?.placeOID
        AssistedTimeProgramHelper.place = place
        RelocateManager.getInstance()
            .publishSubject
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // onNext
                    if (!relocated) {
                        // Twinning is started with this fragment as listener, so its status
                        // callbacks drive steps 1 and beyond.
                        progressView.updateProgress(70, 1, 10000)
                        I2GPairingManager.getInstance().setListener(this)
                        I2GPairingManager.getInstance().startTwinningOperation(place.placeOID)
                    }
                    relocated = true
                }, {
                    // onError
                    SnackBarHelper.showErrorSnackBar(pairingLayout, getString(R.string.error))
                    checkErrors(null)
                }
            )
            .addTo(disposables)

        // URLs that DeviceManager cannot resolve are dropped, so only known devices are relocated.
        RelocateManager.getInstance().startRelocate(discoveredDevices
                .asSequence()
                .map { DeviceManager.getInstance().getDeviceByUrl(it) }
                .filterNotNull()
                .toList(), rootPlaceOid, place.placeOID)
    }

    /**
     * Each known status completes the current step and begins filling the next, often chained in
     * the completion callback.
     */
    override fun onI2GPairingStatusChanged(newStatus: PairingStatus?, value: Int) {
        Log.e("TAG", "onI2GPairingStatusChanged : $newStatus")

        // A null status is ignored.
        when (newStatus ?: return) {
            PairingStatus.PROPAGATE_KEY -> {
                // Completes step 0, then starts step 1 toward 80 over a long duration while the
                // key propagates.
                progressView.updateProgress(100, 0, 800) {
                    progressView.updateProgress(80, 1, 40000)
                }
            }
            PairingStatus.DISCOVER_ACTUATORS_FINISHED -> {
                progressView.updateProgress(100, 1, 600)
            }
             PairingStatus.SEND_SYSTEM_KEY_FINISHED -> {
                 progressView.updateProgress(100, 2, 1200)
             }
            PairingStatus.TWINNING_EXIT -> {
                // Only in the second phase, and only once: completes step 1 and starts step 2.
                if (secondPairingPart && !receivedTwinningExit) {
                    progressView.updateProgress(100, 1, 800) {
                        progressView.updateProgress(80, 2, 15000)
                    }
                    receivedTwinningExit = true
                }
            }
            PairingStatus.SYNCHRONISATION -> {
                // Completes step 2 and starts step 3.
                progressView.updateProgress(100, 2, 800) {
                    progressView.updateProgress(70, 3, 8000)
                }
            }
            else -> {}
        }

    }

    /**
     * Replaces the discovered list when one is given; a null list keeps the previous devices.
     */
    override fun onI2GPairingSuccess(discoveredList: MutableList<String>?) {
        Log.e("TAG", "On I2G pairing success")
        if (discoveredList != null) {
            discoveredDevices.clear()
            discoveredDevices.addAll(discoveredList)
        }
        // Completing the last index (steps.size - 1) lets the listener report a step past the end,
        // which enables Next.
        progressView.updateProgress(100, steps.size - 1, 800)
    }

    /**
     * The fail status is mapped to a specific error in checkErrors.
     */
    override fun onI2GPairingFail(status: PairingStatus?, errorMsg: String?) {
      checkErrors(status)
    }

    /**
     * Ignored when detached. Increments the manager's shared errorCount: the first error shows as
     * given, the second becomes SECOND_ERROR and resets the count to 0. For example, NO_ANSWER
     * twice in a row gives NO_ANSWER, then SECOND_ERROR.
     */
    fun setPairingError(error: PairingError) {
        if (!isAdded) return

        I2GPairingManager.getInstance().errorCount++

        pairingError = error

        // On the second error, show the dedicated second-error page
        // and reset the counter
        if (I2GPairingManager.getInstance().errorCount == 2) {
            pairingError = PairingError.SECOND_ERROR
            I2GPairingManager.getInstance().errorCount = 0
        }

        nextBtn.isEnabled = true
        nextBtn.text = getString(R.string.see_error)
        pairingStepAdapter.setHasError(true)
        progressView.setHasError(true)
        // Fills the current step so the bar ends in its error state.
        progressView.updateProgress(100, progressView.currentStep, 500)
    }

    /**
     * False when no current gateway exists or it reports not alive.
     */
    fun isGatewayAlive(): Boolean {
        val currentGateWay = GatewayManager.getInstance().currentGateWay
        return currentGateWay != null && currentGateWay.isAlive
    }

    /**
     * Always records an error and returns true. A dead gateway takes priority; otherwise
     * PROPAGATE_KEY and PROPAGATE_KEY_RESET map to their own errors, and any other status,
     * including null, becomes NO_ANSWER.
     */
    private fun checkErrors(status: PairingStatus?): Boolean {
        if (!isGatewayAlive()) {
            setPairingError(PairingError.BRIDGE_DISCONNECTED)
            return true
        }

        when (status) {
            PairingStatus.PROPAGATE_KEY -> {
                setPairingError(PairingError.PROPAGATE_KEY)
                return true
            }
            PairingStatus.PROPAGATE_KEY_RESET -> {
                setPairingError(PairingError.PROPAGATE_KEY_MULTI_REMOTE)
                return true
            }
            else -> {}
        }

        setPairingError(PairingError.NO_ANSWER)
        return true
    }

    override fun getFragmentTag(): String {
        return TAG
    }

    /**
     * Back navigation is refused while this screen is active.
     */
    override fun canGoBack(): Boolean {
        return false
    }

    override fun displayNavigationIcon(): Boolean {
        return false
    }

    companion object {
        const val TAG = "I2GPairingProgress"
    }
}
