/*
 * Edits an existing place, renames a device, or creates a new room, depending on which of the
 * placeOid and deviceUrl arguments newInstance supplies. onActivityCreated resolves the place or
 * device, fills the name field and sets up the type spinner and device list; for a device or
 * device-type place it hides the type and device sections. onResume then refreshes the device list
 * through initDevices. The save button validates the form in hasErrors and then takes one of three
 * update paths; each shows a loading dialog held in mProgressDialog and reports its outcome in a
 * snackbar. Deleting a place asks for confirmation, sends the delete request, and moves the
 * place's devices and passios to the root place.
 */
package com.drarefen.atlantic.fragments.place

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.text.InputFilter
import android.text.TextUtils
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.google.android.material.textfield.TextInputLayout
import com.drarefen.atlantic.Atlantic
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.activities.pairing.ChooseTypeActivity
import com.drarefen.atlantic.activities.place.PlacesListActivity
import com.drarefen.atlantic.adapters.SettingsDevicesAdapter
import com.drarefen.atlantic.devices.AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint
import com.drarefen.atlantic.devices.IAssistedProgrammableDevice
import com.drarefen.atlantic.devices.ISettingsDevice
import com.drarefen.atlantic.fragments.DefaultFragment
import com.drarefen.atlantic.helpers.DeviceHelper
import com.drarefen.atlantic.helpers.DialogHelper
import com.drarefen.atlantic.helpers.PlaceHelper
import com.drarefen.atlantic.helpers.SnackBarHelper
import com.drarefen.atlantic.managers.PassioManager
import com.drarefen.atlantic.managers.RelocateManager
import com.drarefen.atlantic.middleware.SoapCallback
import com.drarefen.atlantic.middleware.manager.AssistedTimeProgramManager
import com.drarefen.atlantic.middleware.manager.MiddlewareHelper
import com.drarefen.atlantic.middleware.manager.PlaceSoapManager
import com.drarefen.atlantic.middleware.model.MiddlewareError
import com.drarefen.atlantic.middleware.model.output.ResultOutput
import com.drarefen.atlantic.models.PlaceType
import com.drarefen.atlantic.utils.StringUtils
import com.drarefen.epos.device.Device
import com.drarefen.epos.listeners.SingleAsyncOperationRunnable
import com.drarefen.epos.manager.DeviceAreaManager
import com.drarefen.epos.manager.DeviceManager
import com.drarefen.epos.manager.EPPlaceManager
import com.drarefen.epos.manager.EPPlacesManager
import com.drarefen.epos.models.EPError
import com.drarefen.epos.models.Place

import java.util.ArrayList

/**
 * Fragment to edit a place or the name of a device.
 */
class EditPlaceFragment : DefaultFragment(), View.OnClickListener,
    AdapterView.OnItemSelectedListener,
    SettingsDevicesAdapter.OnSettingsDeviceListener {

    /**
     * Type chosen in the spinner. initDevices seeds it from the place's stored type only while it
     * is null, so a spinner choice survives onResume; when adding a room it stays null until the
     * spinner reports a selection.
     */
    private var mSelectedType: PlaceType? = null

    /**
     * mPlace and mDevice select the mode: a place takes precedence in the title and in save, a
     * device alone means rename, and neither means create a room.
     */
    internal var mPlace: Place? = null
    private var mDevice: Device? = null

    private lateinit var mNameInput: TextInputLayout
    private lateinit var mNameEditTxt: EditText
    private lateinit var mTypesSpinner: Spinner
    private lateinit var mSaveBtn: android.widget.Button
    private lateinit var mDeleteTxt: TextView
    private lateinit var mDeviceRecyclerView: androidx.recyclerview.widget.RecyclerView
    /**
     * Nullable because initDevices first runs from onActivityCreated before the adapter is built,
     * and its setData call is skipped then.
     */
    private var mAdapter: SettingsDevicesAdapter? = null
    private lateinit var mActionsLayout: LinearLayout
    private lateinit var mAddBtn: android.widget.Button
    /**
     * Initial list only; onActivityCreated replaces it with the available types, and spinner
     * positions index into the new list.
     */
    private var mTypes: MutableList<PlaceType> = ArrayList(PlaceType.values().size)
    /**
     * Settings devices of the edited place, shown in the list and relocated to the root place when
     * the place is deleted.
     */
    internal var mDevices: List<ISettingsDevice> = ArrayList()
    /**
     * Loading dialog shared by save and delete; each callback dismisses whichever dialog is
     * current at that moment.
     */
    internal var mProgressDialog: Dialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_edit_place, container, false)

        mNameInput = v.findViewById(R.id.place_detail_name_input)
        mNameEditTxt = v.findViewById(R.id.place_detail_name_editText)
        mSaveBtn = v.findViewById(R.id.place_detail_save_button)
        mDeviceRecyclerView = v.findViewById(R.id.place_detail_devices_recyclerView)
        mAddBtn = v.findViewById(R.id.place_detail_add_device_button)
        mTypesSpinner = v.findViewById(R.id.edit_place_types_spinner)
        mDeleteTxt = v.findViewById(R.id.place_detail_delete_textView)
        mActionsLayout = v.findViewById(R.id.actions_buttons)

        // All three clicks go to onClick, which dispatches on the view id.
        mSaveBtn.setOnClickListener(this)
        mAddBtn.setOnClickListener(this)
        mDeleteTxt.setOnClickListener(this)

        return v
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Arguments come from newInstance; a key that is absent or null leaves the related field
        // null.
        arguments?.run {
            val placeOID: String? = getString("placeOid", null)
            val deviceUrl: String? = getString("deviceUrl", null)
            if (placeOID != null) {
                mPlace = DeviceAreaManager.getInstance().getPlaceById(placeOID)
            }
            if (deviceUrl != null) {
                mDevice = DeviceManager.getInstance().getDeviceByUrl(deviceUrl)
            }

            // The title takes the first matching case, so a place OID wins over a device URL when
            // both are given. Inside run, getString with a resource id resolves to the fragment's
            // own method.
            val title = getString(
                when {
                    placeOID != null -> R.string.edit_room
                    deviceUrl != null -> R.string.edit_device
                    else -> R.string.add_a_room
                }
            )
            initHeader(view, title)
        }

        // Must run before the spinner is built, so that mSelectedType already holds the place's
        // type and its position can be preselected.
        initDevices()

        mNameInput.isHintAnimationEnabled = false
        // Falls back from the place name to the device's core:NameState value, then to an empty
        // field when adding a room.
        mNameEditTxt.setText(mPlace?.placeName ?: mDevice?.getValueForDeviceStateName("core:NameState") ?: "")

        // Compared as strings, so the stored place type must equal the decimal form of the DEVICE
        // id for the sections to be hidden.
        if (mPlace?.placeType == PlaceType.DEVICE.id.toString() || mDevice != null) {
            view?.let {
                it.findViewById<View>(R.id.edit_place_type_layout).visibility = View.GONE
                it.findViewById<View>(R.id.edit_place_devices_layout).visibility = View.GONE
            }
        }

        if (mDevice != null) {
            // Device labels are capped at DEVICE_NAME_LENGTH_MAX characters (12); room names get
            // no filter here.
            mNameEditTxt.filters = arrayOf<InputFilter>(
                InputFilter.LengthFilter(DEVICE_NAME_LENGTH_MAX)
            )
            mActionsLayout.visibility = View.GONE
        } else if (mPlace?.placeType == PlaceType.DEVICE.id.toString()) {
            mActionsLayout.visibility = View.GONE
        } else {
            mActionsLayout.visibility = View.VISIBLE
        }

        // INVISIBLE rather than GONE keeps the delete text's space in the layout while adding a
        // room.
        mDeleteTxt.visibility = if (mPlace != null) View.VISIBLE else View.INVISIBLE

        // Stays 0 when no type matches, for example when adding a room, so the first available
        // type is shown.
        var position = 0
        mTypes = PlaceType.getAvailablePlaceType()
        val data = ArrayList<String>(PlaceType.values().size)
        for (i in mTypes.indices) {
            data.add(getString(mTypes[i].stringResource))
            if (mSelectedType == mTypes[i]) {
                position = i
            }
        }
        val adapterSpinner = ArrayAdapter(
            requireContext(),
            R.layout.place_type_spinner_simple_item,
            data
        )
        adapterSpinner.setDropDownViewResource(R.layout.place_type_spinner_dropdown_item)
        mTypesSpinner.adapter = adapterSpinner
        mTypesSpinner.onItemSelectedListener = this
        // The spinner reports its selection to onItemSelected, which writes mSelectedType; for a
        // new room this is how the first type becomes the selected one.
        mTypesSpinner.setSelection(position)

        val layoutManager: androidx.recyclerview.widget.RecyclerView.LayoutManager =
            if (Atlantic.isTablet()) {
                // Tablets get a grid with one column in landscape and two otherwise; phones use a
                // single linear list.
                val spanCount =
                    if (Atlantic.isTablet() && Atlantic.getDeviceOrientation(requireContext()) == Configuration.ORIENTATION_LANDSCAPE) {
                        1
                    } else {
                        2
                    }
                androidx.recyclerview.widget.GridLayoutManager(context, spanCount)
            } else {
                androidx.recyclerview.widget.LinearLayoutManager(context)
            }
        mDeviceRecyclerView.layoutManager = layoutManager
        mDeviceRecyclerView.isNestedScrollingEnabled = false
        // The adapter receives the list that initDevices built above; later refreshes go through
        // setData.
        mAdapter = SettingsDevicesAdapter(context, mDevices, this, true)
        mDeviceRecyclerView.adapter = mAdapter
    }

    /**
     * Reloads mDevices for the current place and passes them to the adapter if it exists; it does
     * nothing when renaming a device or adding a room. The stored type string must parse as an Int
     * for the seeding step.
     */
    private fun initDevices() {
        mPlace?.run {
            mSelectedType = mSelectedType ?: PlaceType.getTypeFromId(placeType.toInt())

            mDevices = DeviceHelper.getSettingsDevicesInPlace(placeOID)
            mAdapter?.setData(mDevices)
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads the device list on return, for example after PlacesListActivity has moved a
        // device out of this place.
        initDevices()
    }

    /**
     * Returns true on any error, running checks in order: empty name, missing type for an existing
     * place (no message), then duplicate name. A duplicate message replaces the empty-name one,
     * and the error is cleared only when no check failed. Example: a blank name that matches no
     * place shows the empty-field message and returns true.
     */
    private fun hasErrors(): Boolean {
        var hasErrors = false
        if (TextUtils.isEmpty(mNameEditTxt.text)) {
            mNameInput.error = getString(R.string.field_is_empty)
            hasErrors = true
        } else {
            mNameInput.isErrorEnabled = false
        }

        if (mPlace != null && mSelectedType == null) {
            hasErrors = true
        }

        // The place's own OID is passed together with the entered name; it is null when adding a
        // room.
        if (PlaceHelper.placeAlreadyExists(mPlace?.placeOID, mNameEditTxt.text.toString())) {
            hasErrors = true
            mNameInput.error = getString(R.string.place_already_exists)
        } else if (!hasErrors) {
            mNameInput.isErrorEnabled = false
        }

        return hasErrors
    }

    /**
     * hasErrors runs first, so invalid input shows no loading dialog. An existing place is updated
     * asynchronously with its name and type, a device rename is reported as done at once, and
     * otherwise a room is created with the selected type id.
     */
    private fun save() {
        if (hasErrors()) {
            return
        }

        // getLoadingScreen may return null; then no dialog is shown and the later dismiss calls do
        // nothing.
        this.mProgressDialog = Atlantic.getLoadingScreen(requireContext())?.apply { show() }

        if (mPlace != null) {
            // The type is sent as the string form of its id; hasErrors guarantees mSelectedType is
            // non-null on this branch.
            EPPlacesManager.getInstance().updatePlace(
                mPlace!!.placeOID,
                "${mSelectedType?.id}",
                mNameEditTxt.text.toString(),
                "",
                object : SingleAsyncOperationRunnable {
                    override fun run(success: Boolean, executionID: String?, error: EPError?) {
                        mProgressDialog?.dismiss()
                        val textError: String
                        // Success shows a generic message; failure shows the error's own text, or
                        // a generic error text when it has none.
                        textError = if (success) {
                            getString(R.string.action_success)
                        } else {
                            error?.errorString ?: getString(R.string.error)
                        }

                        SnackBarHelper.getSimpleSnackBar(textError).setView(mDeviceRecyclerView).show()
                    }
                })
        } else if (mDevice != null) {
            // An absent device URL is passed as an empty string.
            DeviceManager.getInstance().updateDeviceLabel(
                mDevice?.deviceUrl ?: "",
                mNameEditTxt.text.toString()
            )

            // The dialog is dismissed as soon as the call returns, so success is shown without any
            // result from updateDeviceLabel.
            mProgressDialog?.dismiss()
            SnackBarHelper.getSimpleSnackBar(getString(R.string.action_success)).setView(mDeviceRecyclerView).show()
        } else {
            // Neither a place nor a device: the screen adds a room of the selected type.
            EPPlacesManager.getInstance().createPlace(mNameEditTxt.text.toString(), "${mSelectedType?.id}", metadata = "") { success, _, error ->
                mProgressDialog?.dismiss()
                val textError = if (success) getString(R.string.action_success) else error?.errorString ?: getString(R.string.error)
                SnackBarHelper.getSimpleSnackBar(textError).setView(mDeviceRecyclerView).show()
            }
        }
    }

    /**
     * A formatting failure leaves the message empty instead of stopping the dialog. Nothing
     * appears without a context, and only the Yes button leads to deletePlace.
     */
    private fun showConfirmDeletePlaceDialog() {
        val msgConfirm = try {
            StringUtils.formatString(
                R.string.remove_place_confirm,
                listOf(Pair("name", mPlace?.getLabel()))
            )
        } catch (ignored: Exception) {
            ""
        }
        getContext()?.let {
            AlertDialog.Builder(it)
                .setTitle(R.string.caution)
                .setMessage(msgConfirm)
                .setNegativeButton(android.R.string.cancel) { dialogInterface: DialogInterface, _: Int -> dialogInterface.dismiss() }
                .setPositiveButton(android.R.string.yes) { dialogInterface: DialogInterface, _: Int ->
                    dialogInterface.dismiss()
                    deletePlace()
                }.show()
        }
    }

    /**
     * Delete the selected place from Middleware.
     * Devices inside are moved to the root place.
     */
    private fun deletePlace() {
        // Runs only when MiddlewareHelper supplies user and gateway ids and a place is set. The
        // delete request is asynchronous, and the relocation below starts right away without
        // waiting for its result.
        MiddlewareHelper.ifHasCredentials { userId: String, gatewayId: String ->

            mPlace?.let { place ->
                this@EditPlaceFragment.mProgressDialog = Atlantic.getLoadingScreen(requireContext())?.apply { show() }
                PlaceSoapManager.getInstance().deletePlace(
                    userId,
                    gatewayId,
                    place.placeOID,
                    object : SoapCallback<ResultOutput> {
                        override fun onSuccess(result: ResultOutput?) {
                            // The place's assisted time program rule is deleted only when isDone
                            // is true.
                            mProgressDialog?.dismiss()
                            // A null result only dismisses the dialog and shows no message.
                            if (result != null) {
                                if (result.isDone) {
                                    // A done result also removes this place's assisted time
                                    // program rule before success is reported.
                                    AssistedTimeProgramManager.getInstance().deleteRule(place.placeOID, null)
                                    SnackBarHelper.showSuccessSnackBar(
                                        mDeleteTxt,
                                        getString(R.string.ok),
                                        activity
                                    )
                                } else {
                                    SnackBarHelper.showErrorSnackBar(mDeleteTxt)
                                }
                            }
                        }

                        override fun onError(error: MiddlewareError?) {
                            mProgressDialog?.dismiss()
                            SnackBarHelper.showErrorSnackBar(mDeleteTxt, error)
                        }
                    })
                //Move all devices inside to root
                val rootPlace = EPPlaceManager.getInstance().rootPlace
                // Every entry of mDevices is cast to Device and added to the relocation list.
                val devicesToRelocate = ArrayList<Device>()
                for (iDevice: ISettingsDevice in mDevices) {
                    // Heaters of this type get setTwinningExit with 1 and a label naming the
                    // device before they are moved.
                    if (iDevice is AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint) {
                        iDevice.setTwinningExit(
                            1,
                            "Set twinning exit to " + iDevice.deviceUrl
                        )
                    }
                    devicesToRelocate.add(iDevice as Device)
                }

                //Move associated passio(s) of this room to the root place
                val passioUrlInSameRoom = DeviceHelper.getPassiosUrlInSameRoom(place.placeOID)
                // Passio relocation starts only when the room holds at least one passio; it
                // receives the root OID or null.
                if (passioUrlInSameRoom.isNotEmpty()) {
                    PassioManager.getInstance()
                        .startRelocate(passioUrlInSameRoom, place.placeOID, rootPlace?.placeOID, true)
                }

                // With no root place, the target OID falls back to an empty string here.
                RelocateManager.getInstance().startRelocate(
                    devicesToRelocate,
                    place.placeOID,
                    rootPlace?.placeOID ?: ""
                )
            }
        }
    }

    /**
     * Positions beyond mTypes are ignored and the previous type is kept.
     */
    override fun onItemSelected(adapterView: AdapterView<*>, view: View?, i: Int, l: Long) {
        if (i < mTypes.size) {
            mSelectedType = mTypes[i]
        }
    }

    /**
     * The see-notice, add-room and Wi-Fi callbacks do nothing on this screen.
     */
    override fun onSettingsDeviceSeeNoticeClick(device: ISettingsDevice) {}

    override fun onSettingsDeviceAddRoomClick(device: ISettingsDevice) {}

    override fun onSettingsDeviceUpdateWifiClick(device: ISettingsDevice) {}

    override fun onSettingsDeviceMoveClick(device: ISettingsDevice) {
        // A device in assisted mode cannot be moved; only an explanatory dialog is shown.
        if (device is IAssistedProgrammableDevice && device.isInAssistedMode()) {
            getContext()?.let {
                AlertDialog.Builder(it)
                    .setTitle(R.string.caution)
                    .setMessage(R.string.assisted_time_program_relocate_forbidden)
                    .setPositiveButton(R.string.ok) { dialogInterface: DialogInterface, _: Int ->
                        dialogInterface.dismiss()
                    }.show()
            }
        } else {
            // PlacesListActivity receives the device URL, the current place OID and isPairing
            // false. It is started through the host activity with request code 243, so the result
            // reaches that activity rather than this fragment, and the host must be a
            // DefaultActivity.
            val intent = Intent(activity, PlacesListActivity::class.java)
            intent.putExtra("deviceUrl", (device as Device).deviceUrl)
            intent.putExtra("placeOid", mPlace?.placeOID)
            intent.putExtra("isPairing", false)
            (activity as DefaultActivity).startActivityForResult(
                intent,
                243
            )
        }
    }

    override fun onSettingsDeviceDeleteClick(device: ISettingsDevice) {
        when {
            // Only demo mode reacts, by showing the demo dialog; otherwise a delete click does
            // nothing here.
            Atlantic.isInDemoMode() -> DialogHelper.showDemoDialog(context)
            else -> {}
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.place_detail_save_button -> save()
            R.id.place_detail_add_device_button -> {
                // ChooseTypeActivity is opened only while the fragment is attached to an activity.
                if (activity != null) {
                    (activity as DefaultActivity).startActivity(
                        Intent(
                            activity,
                            ChooseTypeActivity::class.java
                        )
                    )
                }
            }
            R.id.place_detail_delete_textView -> showConfirmDeletePlaceDialog()
            else -> {}
        }
    }

    override fun onNothingSelected(adapterView: AdapterView<*>) {}

    /**
     * Returns true unconditionally.
     */
    override fun isClosable(): Boolean {
        return true
    }

    companion object {
        /**
         * Length cap applied to the name field in device mode.
         */
        private const val DEVICE_NAME_LENGTH_MAX = 12

        const val TAG = "EditPlaceFragment"

        /**
         * Either id may be null; with both null the screen adds a room. The keys must match those
         * read in onActivityCreated.
         */
        fun newInstance(placeId: String?, deviceId: String?): EditPlaceFragment {
            val arguments = Bundle().apply {
                putString("placeOid", placeId)
                putString("deviceUrl", deviceId)
            }

            val valueFragment = EditPlaceFragment()
            valueFragment.arguments = arguments
            return valueFragment
        }
    }
}
