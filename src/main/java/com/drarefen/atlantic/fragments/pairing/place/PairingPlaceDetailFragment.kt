/*
 * Lets the user name a place during pairing or place creation. It then creates the place over
 * SOAP, relocates devices into a place, or hands off to the I2G pairing progress activity.
 * onActivityCreated reads the argument bundle, fills the type card and name field, and wires the
 * OK button that chooses among these paths. For PASSIO devices, place creation chains into
 * relocateDevices, whose RelocateManager result opens PairingProgressActivity with a success flag.
 * The I2G path builds a step list, and when a twin device in the room is unavailable it shows an
 * error fragment and blocks back navigation until retry.
 */
package com.drarefen.atlantic.fragments.pairing.place

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.google.android.material.textfield.TextInputLayout
import com.drarefen.atlantic.Atlantic
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.activities.pairing.PairingProgressActivity
import com.drarefen.atlantic.activities.pairing.devices.i2g.I2GPairingProgressActivity
import com.drarefen.atlantic.activities.place.PlacesListActivity
import com.drarefen.atlantic.fragments.DefaultFragment
import com.drarefen.atlantic.fragments.pairing.errors.PairingErrorFragment
import com.drarefen.atlantic.helpers.DeviceHelper
import com.drarefen.atlantic.helpers.SnackBarHelper
import com.drarefen.atlantic.listeners.OnRetryClickListener
import com.drarefen.atlantic.managers.AnalyticsManager
import com.drarefen.atlantic.managers.RelocateManager
import com.drarefen.atlantic.middleware.SoapCallback
import com.drarefen.atlantic.middleware.manager.MiddlewareHelper
import com.drarefen.atlantic.middleware.manager.PlaceSoapManager
import com.drarefen.atlantic.middleware.model.MiddlewareError
import com.drarefen.atlantic.middleware.model.output.AddPlaceOutput
import com.drarefen.atlantic.models.AnalyticsEvent
import com.drarefen.atlantic.models.DeviceType
import com.drarefen.atlantic.models.I2GSubType
import com.drarefen.atlantic.models.PairingError
import com.drarefen.atlantic.models.PairingStep
import com.drarefen.atlantic.models.PlaceType
import com.drarefen.atlantic.views.SelectableCardView
import com.drarefen.epos.manager.DeviceAreaManager
import com.drarefen.epos.manager.DeviceManager
import com.drarefen.epos.manager.EPPlaceManager
import com.drarefen.epos.manager.EPPlacesManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.rxkotlin.addTo
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import net.yslibrary.android.keyboardvisibilityevent.util.UIUtil

class PairingPlaceDetailFragment : DefaultFragment() {

    companion object {
        const val TAG = "PairingPlaceDetail"
    }

    // Views
    private lateinit var selectableCardView: SelectableCardView
    private lateinit var nameInput: TextInputLayout
    private lateinit var okBtn: Button

    /**
     * Filled from arguments in onActivityCreated. PASSIO sends the OK button to create-or-relocate
     * instead of I2G pairing, and is checked again in the createPlace success callback.
     */
    var deviceType: DeviceType? = null

    /**
     * Set false while the PairingErrorFragment is shown and back to true on retry; returned by the
     * canGoBack() override.
     */
    var canGoBack = true
    /**
     * Counts twin-not-connected errors; the second one becomes SECOND_ERROR and resets the count
     * to 0, so errors alternate first, second, first.
     */
    private var errorCount: Int = 0

    /**
     * Device API URLs from the arguments. relocateDevices resolves them to devices, and a size
     * above 1 triggers the multi-device I2G steps.
     */
    private var deviceUrls: ArrayList<String> = ArrayList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_pairing_place_detail, container, false)

        selectableCardView = v.findViewById(R.id.selectableCardView)
        okBtn = v.findViewById(R.id.ok_button)
        nameInput = v.findViewById(R.id.name_input)
        return v
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A var because, when the argument is absent, the type is looked up from the stored place
        // instead.
        var placeType = arguments?.getSerializable("placeType") as PlaceType?
        val placeOid = arguments?.getString("placeOid") ?: ""
        // Defaults to true when the flag or the whole bundle is missing.
        val isPairing = arguments?.getBoolean("isPairing") ?: true
        deviceType = arguments?.getSerializable("deviceType") as DeviceType?
        deviceUrls = arguments?.getStringArrayList("deviceUrls") ?: arrayListOf()

        // Without a type, the existing place supplies type, icon and current name. With a type,
        // the field is prefilled with the type name plus the by_default text, which
        // getNameFromInput later strips.
        if (placeType == null) {
            val place = EPPlacesManager.getInstance().getPlaceByOID(placeOid)
            // Any exception while resolving the type is swallowed, leaving the card and name field
            // uninitialised.
            try {
                if (place != null) {
                    placeType = PlaceType.getTypeFromId(place.placeType.toInt())
                    val name = getString(placeType!!.stringResource)
                    selectableCardView.init(name, placeType.icon)
                    nameInput.editText?.setText(place.placeName)
                }
            } catch (e: Exception) {
            }
        } else {
            val name = getString(placeType.stringResource)
            selectableCardView.init(name, placeType.icon)
            nameInput.editText?.setText("$name ${getString(R.string.by_default)}")
        }

        // On tablets the card is hidden while the soft keyboard is open, leaving room for the
        // input.
        if (Atlantic.isTablet()) {
            KeyboardVisibilityEvent.setEventListener(requireActivity()) { isOpen ->
                selectableCardView.visibility = if (isOpen) View.GONE else View.VISIBLE
            }
        }
        // Not pairing with no place creates one. PASSIO creates then relocates, or relocates
        // straight into an existing place. Every other case, including non-pairing with a place,
        // goes to the I2G pairing activity.
        okBtn.setOnClickListener {
            UIUtil.hideKeyboard(requireActivity())
            if (isPairing.not() && placeOid.isEmpty()) {
                createPlace(placeType)
            } else if (deviceType == DeviceType.PASSIO) {
                if (placeOid.isEmpty()) {
                    createPlace(placeType)
                } else {
                    relocateDevices(placeOid)
                }
            } else {
                goToPairingActivity(placeOid, placeType)
            }
        }
    }

    /**
     * Removes every occurrence of the by_default text and trims. For example, a field reading
     * "Kitchen " plus that text yields "Kitchen".
     */
    private fun getNameFromInput(): String {
        val name = (nameInput.editText?.text ?: return "").toString()
        return name.replace(getString(R.string.by_default), "").trim()
    }

    /**
     * placeType must be non-null here, since it is force-unwrapped when the request is built.
     */
    private fun createPlace(placeType: PlaceType?) {
        val name = getNameFromInput()

        // Check name
        if (name.isEmpty()) {
            nameInput.error = getString(R.string.field_is_empty)
            return
        } else {
            nameInput.error = null
        }

        // The request runs inside MiddlewareHelper.ifHasCredentials, which supplies the userId and
        // gatewayId.
        MiddlewareHelper.ifHasCredentials { userId, gatewayId ->
            val loadingScreen = Atlantic.getLoadingScreen(requireContext())
            loadingScreen.show()

            PlaceSoapManager.getInstance().createPlace(userId, gatewayId, name, placeType!!.id, object : SoapCallback<AddPlaceOutput> {
                override fun onSuccess(result: AddPlaceOutput?) {
                    result?.let { placeResult ->
                        if (deviceType == DeviceType.PASSIO) {
                            loadingScreen.dismiss()
                            // The loader is dismissed before the isAdded check. relocateDevices
                            // calls requireContext, which throws once the fragment is detached.
                            if (!isAdded) return
                            relocateDevices(placeResult.ovkOid)
                        } else {
                            // Non-PASSIO creation ends the flow on the places list with the
                            // activity stack cleared.
                            loadingScreen.dismiss()
                            (activity as? DefaultActivity)?.finish()
                            (activity as? DefaultActivity)?.startActivityAndClearStack(false, PlacesListActivity::class.java)
                        }
                    }
                }

                // The loader is closed and the middleware error is shown in a snackbar anchored to
                // the OK button.
                override fun onError(error: MiddlewareError) {
                    loadingScreen.dismiss()
                    SnackBarHelper.showErrorSnackBar(okBtn, error)
                }
            })
        }
    }

    /**
     * Subscribing before startRelocate is called lets an emission made during that call reach this
     * observer. Either outcome closes the loader and opens the progress screen, and the
     * subscription joins disposables.
     */
    fun relocateDevices(placeOid: String) {
        val dialog = Atlantic.getLoadingScreen(requireContext())
        dialog.show()

        // Devices are moved from the root place, which may be null, into placeOid.
        val rootPlaceOid = DeviceAreaManager.getInstance().rootPlace?.placeOID
        RelocateManager.getInstance().publishSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    dialog.dismiss()
                    goToProgressActivity(true)
                }, Consumer { t: Throwable? ->
                    t?.printStackTrace()
                    dialog.dismiss()
                    goToProgressActivity(false)
                }).addTo(disposables)

        // URLs that resolve to no known device are dropped. For example, three URLs with one
        // unknown move two devices.
        val deviceToMove = deviceUrls.asSequence().map { urlAPI -> DeviceManager.getInstance().getDeviceByUrl(urlAPI) }.filterNotNull().toList()
        RelocateManager.getInstance().startRelocate(deviceToMove, rootPlaceOid, placeOid)
    }

    /**
     * Launches only when the host is a DefaultActivity; the progress screen receives the outcome
     * under "success".
     */
    private fun goToProgressActivity(isSuccess: Boolean) {
        if(activity is DefaultActivity) {
            val intent = Intent(activity, PairingProgressActivity::class.java)
            intent.putExtra("success", isSuccess)
            (activity as DefaultActivity).startActivity(intent)
        }
    }

    /**
     * Logs the room-created event, then passes the place, the stripped name, the i2gSubType
     * argument and the computed step list to I2GPairingProgressActivity.
     */
    private fun goToPairingActivity(placeOID: String, placeType: PlaceType?) {
        AnalyticsManager.getInstance().logEvent(AnalyticsEvent.RAD_IO_ROOM_CREATED)
        val intent = Intent(requireContext(), I2GPairingProgressActivity::class.java)
        intent.putExtra("placeOid", placeOID)
        intent.putExtra("placeType", placeType)
        intent.putExtra("placeName", getNameFromInput())
        intent.putExtra("lastSteps", true)
        intent.putExtra("i2gSubType", arguments?.get("i2gSubType") as I2GSubType?)
        // Base sequence: place preparation, then a single relocate.
        val steps = arrayListOf(
                PairingStep.I2G_PLACE_PREPARATION.name,
                PairingStep.I2G_RELOCATE.name
        )
        // Twinning and synchronisation steps are added when other I2G devices share the room or several devices are paired
        if (placeOID.isNotEmpty() || deviceUrls.size > 1) {
            // When placeOID is empty but several devices are paired, this lookup is made with the
            // empty OID.
            val i2gInSameRoom = DeviceHelper.getI2GInSameRoom(placeOID)
            // Any unavailable twin aborts the handoff with the error fragment, and no activity is
            // launched.
            val i2gNotConnected = i2gInSameRoom.firstOrNull { i2g -> !i2g.isAvailable }
            if (i2gNotConnected != null) {
                addErrorFragment()
                return
            } else if (i2gInSameRoom.isNotEmpty() || deviceUrls.size > 1) {
                // For example, two deviceUrls and an empty room give PREPARATION,
                // RELOCATE_MULTIPLE, TWINNING, SYNCHRONISATION.
                steps[1] = PairingStep.I2G_RELOCATE_MULTIPLE.name
                steps.add(PairingStep.I2G_TWINNING.name)
                steps.add(PairingStep.I2G_SYNCHRONISATION.name)
            }
        }
        intent.putStringArrayListExtra("steps", steps)
        // True whenever a placeOid was passed in.
        intent.putExtra("usedPlaceCreation", placeOID.isNotEmpty())
        // True when EPPlaceManager reports no devices for placeOID.
        intent.putExtra("selectedEmptyPlace", EPPlaceManager.getInstance().getDevicesByPlaceOID(placeOID).isEmpty())
        (activity as DefaultActivity).finish()
        (activity as DefaultActivity).startActivity(intent)
    }

    /**
     * Blocks back navigation, picks the error page and stacks it over this fragment under the tag
     * "PairingError".
     */
    private fun addErrorFragment() {
        canGoBack = false

        errorCount++
        var error = PairingError.TWIN_NOT_CONNECTED
        if (errorCount == 2) {
            error = PairingError.SECOND_ERROR
            errorCount = 0
        }

        // A pageTitle of -1 means the toolbar title is left unchanged.
        if (error.pageTitle != -1) {
            updateToolbarTitle(getString(error.pageTitle), false)
        }

        if (activity is DefaultActivity) {
            val fragment = PairingErrorFragment.newInstance(error)
            // Retry restores back navigation and this screen's title, then pops the error page.
            // The user must press OK again to re-check the twins.
            fragment.setOnRetryClickListener(object : OnRetryClickListener {
                override fun onRetryClick(error: PairingError?) {
                    canGoBack = true

                    updateToolbarTitle(fragment.getString(R.string.place_nom), true)
                    (fragment.activity as DefaultActivity).popFragment("PairingError")
                }
            })
            (activity as DefaultActivity).addFragment(fragment, "PairingError")
        }
    }

    /**
     * Overrides the DefaultFragment hook so this screen shows no pairing warning.
     */
    override fun shouldShowPairingWarning(): Boolean {
        return false
    }

    /**
     * Returns false while the twin error page is displayed.
     */
    override fun canGoBack(): Boolean {
        return canGoBack
    }

    override fun getFragmentTitle(): String {
        return getString(R.string.place_nom)
    }
}
