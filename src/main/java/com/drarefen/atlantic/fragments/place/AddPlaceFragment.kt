/*
 * Lets the user name a new room, pick its type from a spinner and create it through a SOAP
 * request, then either close the activity or move devices into the new place. The views are bound
 * in onCreateView, and onActivityCreated reads the arguments and fills the spinner. A save tap
 * runs savePlace, which validates through hasErrors, sends createPlace and hands a non-null result
 * to checkRelocate. When the fragment was opened from pairing or settings, checkRelocate gathers
 * the devices from the argument fields, subscribes to RelocateManager, starts the relocation and
 * pops fragments once it succeeds. mSelectedType is shared state: onItemSelected writes it and
 * savePlace reads it.
 */
package com.drarefen.atlantic.fragments.place

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Spinner

import com.google.android.material.textfield.TextInputLayout
import com.drarefen.atlantic.Atlantic
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.fragments.DefaultFragment
import com.drarefen.atlantic.helpers.PlaceHelper
import com.drarefen.atlantic.helpers.SnackBarHelper
import com.drarefen.atlantic.managers.RelocateManager
import com.drarefen.atlantic.managers.RelocateManager.RelocateListener
import com.drarefen.atlantic.middleware.SoapCallback
import com.drarefen.atlantic.middleware.manager.MiddlewareHelper
import com.drarefen.atlantic.middleware.manager.PlaceSoapManager
import com.drarefen.atlantic.middleware.model.MiddlewareError
import com.drarefen.atlantic.middleware.model.output.AddPlaceOutput
import com.drarefen.atlantic.models.PlaceType
import com.drarefen.epos.device.Device
import com.drarefen.epos.manager.DeviceAreaManager
import com.drarefen.epos.manager.DeviceManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

/**
 * The fragment is its own spinner listener, so every spinner choice updates mSelectedType through
 * onItemSelected.
 */
class AddPlaceFragment : DefaultFragment(), AdapterView.OnItemSelectedListener {

    override fun isClosable(): Boolean = true

    private lateinit var mElectricalTypesSpinner: Spinner
    private lateinit var mElectricalNameInput: TextInputLayout

    lateinit var mNameEditTxt: EditText
    lateinit var mSaveBtn: Button
    lateinit var mProgressBar: ProgressBar

    /**
     * This list starts empty and is replaced by getAvailablePlaceType in onActivityCreated.
     * Spinner positions index into it.
     */
    private var mTypes: List<PlaceType> = ArrayList(PlaceType.values().size)
    /**
     * Until the spinner reports a selection, this holds the first PlaceType constant, which need
     * not be the first entry of mTypes.
     */
    var mSelectedType = PlaceType.values()[0]

    /**
     * This becomes null when arguments exist but have no "devicesList" key. That null is what
     * sends checkRelocate to its single-device branch.
     */
    private var mDevicesUrlsList: ArrayList<String>? = ArrayList()
    private var mDeviceToRelocate: String? = null
    private var mFromPairing: Boolean = false
    private var mFromSettings: Boolean = false

    var mRelocateListener: RelocateListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_add_place, container, false)

        mElectricalTypesSpinner = view.findViewById(R.id.add_place_types_spinner)
        mElectricalNameInput = view.findViewById(R.id.add_place_name_input)
        mNameEditTxt = view.findViewById(R.id.add_place_name_editText)
        mSaveBtn = view.findViewById(R.id.add_place_save_button)
        mProgressBar = view.findViewById(R.id.add_place_progress_bar)
        // The header is set up only outside the pairing flow.
        if (!Atlantic.isInPairingProcess) {
            initHeader(view, Atlantic.APP_RESOURCES.getString(R.string.add_a_room))
        }
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val bundle = arguments
        if (bundle != null) {
            mDevicesUrlsList = bundle.getStringArrayList("devicesList")
            mDeviceToRelocate = bundle.getString("deviceToRelocate")
            // getBoolean yields false for a missing key, so either flag is set only when the
            // caller passes it explicitly.
            mFromPairing = bundle.getBoolean("fromPairing")
            mFromSettings = bundle.getBoolean("fromSettingsRelocate")
        }
        mSaveBtn.setOnClickListener { savePlace() }

        mTypes = PlaceType.getAvailablePlaceType()
        // typesArray is built in the same order as mTypes, so spinner position pos always names
        // mTypes[pos].
        val typesArray = ArrayList<String>(PlaceType.values().size)
        mTypes.forEach { typesArray.add(getString(it.stringResource)) }

        val adapter = ArrayAdapter(requireContext(),
                R.layout.place_type_spinner_simple_item, typesArray)
        adapter.setDropDownViewResource(R.layout.place_type_spinner_dropdown_item)
        mElectricalTypesSpinner.adapter = adapter
        mElectricalTypesSpinner.onItemSelectedListener = this
    }

    fun setListener(listener: RelocateListener) {
        mRelocateListener = listener
    }

    private fun savePlace() {
        if (hasErrors()) return

        Atlantic.hideKeyBoard(requireContext(), mNameEditTxt)
        // The block receives the user and gateway ids that createPlace needs.
        MiddlewareHelper.ifHasCredentials { userId, gatewayId ->
            mProgressBar.visibility = View.VISIBLE
            mSaveBtn.visibility = View.INVISIBLE
            PlaceSoapManager.getInstance().createPlace(userId, gatewayId, mNameEditTxt.text.toString(),
                    mSelectedType.id, object : SoapCallback<AddPlaceOutput> {
                override fun onSuccess(result: AddPlaceOutput?) {
                    if (result != null) {
                        checkRelocate(result)
                    }
                }

                override fun onError(error: MiddlewareError?) {
                    // The save button is restored so the user can retry after the error snackbar.
                    mProgressBar.visibility = View.INVISIBLE
                    mSaveBtn.visibility = View.VISIBLE
                    SnackBarHelper.showErrorSnackBar(mSaveBtn, error)
                }
            })
        }
    }

    /**
     * Without the pairing or settings flag, this only finishes the activity. With either flag, it
     * resolves devices and hands them to RelocateManager.
     */
    fun checkRelocate(result: AddPlaceOutput?) {
        if (result != null) {
            if (mFromPairing || mFromSettings) {
                val devices: MutableList<Device> = ArrayList()
                when {
                    // For a single device, an unknown URL leaves devices empty.
                    mDevicesUrlsList == null && !TextUtils.isEmpty(mDeviceToRelocate) -> {
                        val device = DeviceManager.getInstance()
                                .getDeviceByUrl(mDeviceToRelocate)
                        if (device != null) devices.add(device)
                    }
                    mDevicesUrlsList != null -> {
                        // mapNotNull drops URLs that resolve to no device. For example, three URLs
                        // with one unknown give two devices.
                        mDevicesUrlsList?.mapNotNull {
                            DeviceManager.getInstance().getDeviceByUrl(it) }.also {
                                if (it != null) { devices.addAll(it) } }
                    }
                    else -> {
                        // This branch adds no devices, so the empty check below also restores the
                        // button and returns after scheduling the pop.
                        SnackBarHelper.showSuccessSnackBar(mSaveBtn, getString(R.string.ok))
                        Handler().postDelayed({
                            val activity = activity
                            (activity as? DefaultActivity)?.popLastFragment()
                        }, 1000L)
                    }
                }

                // With no devices there is nothing to relocate, and the form returns to its idle
                // state.
                if (devices.isEmpty()) {
                    mProgressBar.visibility = View.INVISIBLE
                    mSaveBtn.visibility = View.VISIBLE
                    return
                }

                val oid = DeviceAreaManager.getInstance().rootPlace?.placeOID
                // The subscription is made before startRelocate, so the fragment is already
                // listening when the relocation reports back. It is kept in disposables.
                disposables.add(RelocateManager.getInstance().publishSubject
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(Consumer { placeOID ->
                            mRelocateListener?.onRelocateSuccess(placeOID)
                            // Clearing the listener means any later emission notifies no one
                            // again.
                            mRelocateListener = null
                            SnackBarHelper.showSuccessSnackBar(mSaveBtn, getString(R.string.ok))
                            // The one-second delay lets the success snackbar show before the
                            // selection fragment, this fragment and the places list are popped.
                            Handler(Looper.getMainLooper()).postDelayed({
                                if (activity != null) {
                                    (activity as DefaultActivity)
                                            .popFragment("SelectPlaceFragment")
                                    (activity as DefaultActivity).popFragment(TAG)
                                    (activity as DefaultActivity).popFragment("PlacesListFragment")
                                }
                            }, 1000L)

                        }, Consumer {
                            // A failed relocation reports the new place's ovkOid with an empty
                            // message.
                            mRelocateListener?.onRelocateError(result.ovkOid, "")
                        }))

                // The root place's OID may be null when no root place is known. The new place's
                // ovkOid is passed alongside it.
                RelocateManager.getInstance().startRelocate(devices, oid, result.ovkOid)
                return
            }
            // Outside the pairing and settings flows, creating the place closes the whole
            // activity.
            activity?.finish()
        }
    }

    /**
     * The empty check runs before the duplicate-name lookup, so placeAlreadyExists never sees a
     * blank name. A valid name clears any previous error text.
     */
    private fun hasErrors(): Boolean {
        return when {
            TextUtils.isEmpty(mNameEditTxt.text) -> {
                mElectricalNameInput.error = getString(R.string.field_is_empty)
                true
            }
            PlaceHelper.placeAlreadyExists(null, mNameEditTxt.text.toString()) -> {
                mElectricalNameInput.error = getString(R.string.place_already_exists)
                true
            }
            else -> {
                mElectricalNameInput.error = null
                false
            }
        }
    }

    override fun onItemSelected(parent: AdapterView<*>, view: View?, pos: Int, id: Long) {
        // A position beyond mTypes is ignored, and the previous selection is kept.
        if (pos < mTypes.size)
            mSelectedType = mTypes[pos]
    }

    override fun onNothingSelected(parent: AdapterView<*>) {}

    companion object {
        /**
         * popFragment uses this tag to remove this fragment after a relocation.
         */
        const val TAG = "AddPlaceFragment"
    }
}
