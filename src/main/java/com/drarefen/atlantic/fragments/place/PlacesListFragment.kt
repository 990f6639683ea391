/*
 * Shows the home's rooms as a grid and, depending on its arguments, either opens a tapped room for
 * editing or moves one device into the tapped room. The arguments read in onActivityCreated choose
 * the mode: a non-null device URL switches on relocation, which changes the list's contents, how
 * clicks behave and whether the screen is closable. setData rebuilds the list from EPPlaceManager,
 * plus zone devices outside relocation, and runs again on resume and on each place-change
 * callback, because the fragment registers as the manager's listener. Relocation is two chained
 * asynchronous steps, the move and then updateI2GSystemTable, with one loading dialog shown until
 * either step finishes or fails.
 */
package com.drarefen.atlantic.fragments.place

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.drarefen.atlantic.Atlantic
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.activities.pairing.place.PlaceTypeListActivity
import com.drarefen.atlantic.activities.place.EditPlaceActivity
import com.drarefen.atlantic.adapters.PlaceAdapter
import com.drarefen.atlantic.devices.AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint
import com.drarefen.atlantic.devices.AtlanticAtlanticElectricalTowelDryer
import com.drarefen.atlantic.devices.AtlanticPassAPCZone
import com.drarefen.atlantic.fragments.DefaultFragment
import com.drarefen.atlantic.fragments.pairing.errors.PairingErrorFragment
import com.drarefen.atlantic.helpers.DeviceHelper
import com.drarefen.atlantic.helpers.PlaceHelper
import com.drarefen.atlantic.helpers.SnackBarHelper
import com.drarefen.atlantic.listeners.OnRetryClickListener
import com.drarefen.atlantic.managers.RelocateManager
import com.drarefen.atlantic.middleware.manager.AssistedTimeProgramManager
import com.drarefen.atlantic.models.AddItem
import com.drarefen.atlantic.models.DeviceType
import com.drarefen.atlantic.models.PairingError
import com.drarefen.atlantic.models.PlaceItem
import com.drarefen.atlantic.models.PlaceType
import com.drarefen.epos.listeners.EPPlaceManagerListener
import com.drarefen.epos.manager.DeviceManager
import com.drarefen.epos.manager.EPPlaceManager
import com.drarefen.epos.models.Place

import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Serves as the adapter's click listener and as the place manager's listener, so both tile taps
 * and place changes arrive here.
 */
class PlacesListFragment : DefaultFragment(), PlaceAdapter.OnPlaceClickListener,
    EPPlaceManagerListener {
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mAddBtn: FloatingActionButton
    private var mAdapter: PlaceAdapter? = null
    private var mPlaces: MutableList<PlaceItem> = ArrayList()
    /**
     * Source room passed to RelocateManager; it may be null when the caller gave no placeOid.
     */
    private var mPlaceOIDRelocateFrom: String? = null
    /**
     * Non-null means relocation mode, which drives isClosable, the filtering in setData and the
     * branching in onPlaceClicked.
     */
    private var deviceURLToRelocate: String? = null
    /**
     * Only forwarded to the place type list when a room is being added.
     */
    private var isPairing: Boolean = false
    /**
     * Shared by startRelocateDevice and checkTwinI2g: it is shown in the first and dismissed on
     * whichever path finishes, fails or finds no device.
     */
    private var mProgressDialog: Dialog? = null

    /**
     * The place where this device will be relocated to.
     */
    private lateinit var mPlaceOIDRelocateTo: String

    /**
     * The screen can be closed only in relocation mode.
     */
    override fun isClosable(): Boolean {
        return deviceURLToRelocate != null
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view: View = inflater.inflate(R.layout.fragment_places_list, container, false)
        mRecyclerView = view.findViewById(R.id.places_recyclerView)
        mAddBtn = view.findViewById(R.id.places_add_button)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Keys match those written by newInstance; a missing boolean reads as false.
        arguments?.let {
            mPlaceOIDRelocateFrom = it.getString("placeOid")
            deviceURLToRelocate = it.getString("deviceUrl")
            isPairing = it.getBoolean("isPairing")
        }
        initHeader(view, Atlantic.APP_RESOURCES.getString(R.string.settings_menu_rooms_list))
        //init recyclerview
        val spanCount: Int = if (Atlantic.isTablet) 3 else 2
        // The grid has 3 columns on tablets and 2 otherwise.
        mRecyclerView.layoutManager = GridLayoutManager(context, spanCount)
        mAdapter = PlaceAdapter(context, this)
        // The adapter must exist before setData, which hands the list to it through a safe call
        // and would otherwise drop it.
        setData()
        mAdapter?.enableSelection(false)
        mRecyclerView.adapter = mAdapter

        //add btn click
        mAddBtn.setOnClickListener { view: View ->
            if (!PlaceHelper.canAddPlace(context)) return@setOnClickListener
            val addPlaceFragment = AddPlaceFragment()
            val bundle = Bundle()
            bundle.putString("deviceToRelocate", deviceURLToRelocate)
            bundle.putBoolean("fromSettingsRelocate", true)
            addPlaceFragment.arguments = bundle
            goToAddActivity()
        }
    }

    /**
     * Starts the add flow only when the host is a DefaultActivity; in any other host the tap is
     * ignored.
     */
    private fun goToAddActivity() {
        (activity as? DefaultActivity)?.let {
            val placeTypeListActivity = Intent(requireActivity(), PlaceTypeListActivity::class.java)
            placeTypeListActivity.putExtra("isPairing", isPairing)
            it.startActivity(placeTypeListActivity)
        }
    }

    private fun setData() {
        // A fresh list on every call keeps the repeated refreshes from onResume and
        // onPlacesChanged from adding duplicate items.
        mPlaces = ArrayList()
        // if no relocate filter, add PassAPCZones
        if (deviceURLToRelocate == null) {
            for (item in DeviceHelper.getPassAPCZones()) {
                mPlaces.add(PlaceItem(item))
            }
        }
        //add Places
        EPPlaceManager.getInstance().allPlaces?.let { placeList ->
            for (place in placeList) {
                // Device-type rooms pass through the filter below; all other room types are always
                // listed.
                if (place.placeType == PlaceType.DEVICE.id.toString()) {
                    //Avoid listing ignored towel dryer places
                    if (!shouldIgnoreTowelDryerPlace(place)) {
                        mPlaces.add(PlaceItem(place))
                    }
                } else {
                    mPlaces.add(PlaceItem(place))
                }
            }
            // The adapter is updated only when allPlaces is non-null, so a null result leaves the
            // previous list on screen.
            mAdapter?.setData(mPlaces)
        }
    }

    /**
     * In relocation mode this returns true for every place, so no device-type room is offered as a
     * target. Otherwise it returns true only for a device-type room with no settings devices, and
     * false for null.
     */
    private fun shouldIgnoreTowelDryerPlace(place: Place?): Boolean {
        if (deviceURLToRelocate != null) {
            return true
        }
        place?.let {
            if (it.placeType == PlaceType.DEVICE.id.toString()) {
                val devices = DeviceHelper.getSettingsDevicesInPlace(it.placeOID)
                return devices.isEmpty()
            }
        }
        return false
    }

    /**
     * Callers pass either a room OID or a device URL and leave the other null.
     */
    private fun goToEditActivity(placeOid: String?, deviceUrl: String?) {
        val editPlaceActivity =
            Intent(activity, EditPlaceActivity::class.java)
        editPlaceActivity.putExtra("placeOid", placeOid)
        editPlaceActivity.putExtra("deviceUrl", deviceUrl)
        activity?.startActivity(editPlaceActivity)
    }

    private fun startRelocateDevice(place: Place) {
        val deviceType = DeviceType.fromDeviceUrl(deviceURLToRelocate)
        if (deviceType != null) {
            // The capacity check for one more device runs only when the URL resolves to a
            // DeviceType; when it does not, relocation goes ahead without the check.
            if (!PlaceHelper.canAddDeviceToPlace(context, deviceType, place.placeOID, 1)) return
        }
        val context: Context = requireContext()
        mProgressDialog = Atlantic.getLoadingScreen(context)
        mProgressDialog?.show()
        mPlaceOIDRelocateTo = place.placeOID
        val device = DeviceManager.getInstance().getDeviceByUrl(deviceURLToRelocate)
        // When no device matches the URL, the dialog opened above is closed and nothing else
        // happens.
        if (device == null) mProgressDialog?.dismiss()
        device?.let {
            // subscribe to relocate PublishSubject
            // unsubscription will happen when disposed
            disposables.add(RelocateManager.getInstance().publishSubject
                .observeOn(AndroidSchedulers.mainThread()).subscribe({
                    checkTwinI2g()
                }) {
                    mProgressDialog?.dismiss()
                    SnackBarHelper.showErrorSnackBar(mRecyclerView)
                })

            // Moves the single device from the source room to mPlaceOIDRelocateTo.
            RelocateManager.getInstance().startRelocate(
                listOf(it),
                mPlaceOIDRelocateFrom,
                mPlaceOIDRelocateTo
            )
        }
    }

    /**
     * Second step of relocation. On success it reports RESULT_OK to the host, shows a confirmation
     * snackbar and, after 1500 ms, pops this fragment on tablets or finishes the activity on
     * phones.
     */
    private fun checkTwinI2g() {
        disposables.add(RelocateManager.getInstance().updateI2GSystemTable()
            .observeOn(AndroidSchedulers.mainThread()).subscribe({
            mProgressDialog?.dismiss()
            activity?.let { activity ->
                activity.setResult(Activity.RESULT_OK)
                SnackBarHelper.showSuccessSnackBar(mRecyclerView, getString(R.string.ok))
                // The delayed close runs on the main looper, since the callback is observed on the
                // main thread.
                Handler().postDelayed({
                    if (Atlantic.isTablet) {
                        (activity as DefaultActivity).popFragment("PlacesListFragmentRelocate")
                    } else {
                        (activity as DefaultActivity).finish()
                    }
                }, 1500)
            }
        }) {
            mProgressDialog?.dismiss()
            SnackBarHelper.showErrorSnackBar(mRecyclerView)
        })
    }

    override fun onResume() {
        super.onResume()
        // Registering and then refreshing picks up rooms added or edited in other activities while
        // this one was hidden.
        EPPlaceManager.getInstance().registerListener(this)
        setData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering only in onDestroy means change callbacks keep rebuilding the list while
        // the fragment is stopped.
        EPPlaceManager.getInstance().unregisterListener(this)
    }

    /**
     * Items with a place either open the add flow, act as relocation targets or open the room
     * editor. Items without a place carry a device and open the editor by device URL.
     */
    override fun onPlaceClicked(placeItem: PlaceItem) {

        placeItem.place?.let { place ->
            when {
                place is AddItem -> {
                    goToAddActivity()
                }

                // A target is refused if any I2G heater already in that room is unavailable, or if
                // the room is in assisted time-program mode; only then does relocation start.
                deviceURLToRelocate != null -> {
                    val i2GInSameRoom =
                        DeviceHelper.getI2GInSameRoom(place.placeOID)
                    var twinNotConnected: AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint? =
                        null
                    for (twin in i2GInSameRoom) {
                        if (!twin.isAvailable) {
                            twinNotConnected = twin
                            break
                        }
                    }
                    if (twinNotConnected != null) {
                        addErrorFragment()
                        return
                    }
                    if (AssistedTimeProgramManager.getInstance().isPlaceInAssistedMode(place.placeOID)) {
                        context?.let {
                            AlertDialog.Builder(it)
                                .setTitle(R.string.caution)
                                .setMessage(R.string.assisted_time_program_relocate_forbidden)
                                .setPositiveButton(R.string.ok) { dialog, _ -> dialog?.dismiss() }
                                .show()
                        } ?: goToEditActivity(place.placeOID, null)
                    } else {
                        startRelocateDevice(place)
                    }
                }

                else -> goToEditActivity(place.placeOID, null)
            }
        } ?: run {
            val isRelocatableByElectricalTowerDryer = placeItem.device is AtlanticAtlanticElectricalTowelDryer
            val isRelocatableByPassAPCZone =  placeItem.device is AtlanticPassAPCZone
            // Only towel dryers and zone devices open the editor; a tap on any other device-only
            // item does nothing.
            if (isRelocatableByElectricalTowerDryer || isRelocatableByPassAPCZone) {
                goToEditActivity(null, placeItem.device?.deviceUrl)
            }
        }
    }

    /**
     * Replaces the view with the twin-not-connected error. Retry restores the toolbar title and
     * pops that error fragment by its tag, going back to this list.
     */
    private fun addErrorFragment() {
        updateToolbarTitle(getString(PairingError.TWIN_NOT_CONNECTED.pageTitle), false)
        (activity as? DefaultActivity)?.let { activity ->
            val pairingErrorFragment =
                PairingErrorFragment.newInstance(PairingError.TWIN_NOT_CONNECTED)
            pairingErrorFragment.setOnRetryClickListener(object : OnRetryClickListener {
                override fun onRetryClick(error: PairingError?) {
                    updateToolbarTitle(
                        pairingErrorFragment.getString(R.string.edit_room),
                        true
                    )
                    (pairingErrorFragment.activity as DefaultActivity).popFragment(
                        "PairingError"
                    )
                }
            })
            activity.addFragment(pairingErrorFragment, "PairingError")
        }
    }

    override fun onPlacesChanged() {
        setData()
    }

    companion object {
        const val TAG: String = "PlacesListFragment"

        /**
         * The keys written here are the ones read back in onActivityCreated; a null deviceURL
         * gives the plain room-editing mode.
         */
        fun newInstance(
            deviceURL: String?,
            placeOID: String?,
            isPairing: Boolean
        ): PlacesListFragment {
            val fragment = PlacesListFragment()
            val args = Bundle()
            args.putString("deviceUrl", deviceURL)
            args.putString("placeOid", placeOID)
            args.putBoolean("isPairing", isPairing)
            fragment.arguments = args
            return fragment
        }
    }
}
