/*
 * Shows the existing places in a two-column selectable grid during device pairing, and sends a tap
 * either to creating a new place or to the detail screen of the chosen place. newInstance puts the
 * device type and discovered device URLs into the arguments Bundle. onActivityCreated reads them
 * back, and both click branches pass them on unchanged as Intent extras. setData rebuilds the
 * whole list from the places manager, first on creation and again whenever the place listener
 * reports a change. The listener is registered in onResume and unregistered in onDestroy.
 */
package com.drarefen.atlantic.fragments.pairing.place

import android.content.Intent
import android.os.Bundle
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.activities.pairing.place.PairingPlaceDetailActivity
import com.drarefen.atlantic.activities.pairing.place.PlaceTypeListActivity
import com.drarefen.atlantic.adapters.PlaceAdapter
import com.drarefen.atlantic.fragments.DefaultFragment
import com.drarefen.atlantic.helpers.DeviceHelper
import com.drarefen.atlantic.helpers.PlaceHelper
import com.drarefen.atlantic.managers.AnalyticsManager
import com.drarefen.atlantic.managers.RelocateManager
import com.drarefen.atlantic.models.AddItem
import com.drarefen.atlantic.models.AnalyticsEvent
import com.drarefen.atlantic.models.DeviceType
import com.drarefen.atlantic.models.PlaceItem
import com.drarefen.atlantic.models.PlaceType
import com.drarefen.atlantic.utils.StringUtils
import com.drarefen.epos.listeners.EPPlaceManagerListener
import com.drarefen.epos.manager.EPPlaceManager
import com.drarefen.epos.manager.EPPlacesManager
import com.drarefen.epos.models.Place

class SelectPlaceFragment : DefaultFragment(), PlaceAdapter.OnPlaceClickListener,
    EPPlaceManagerListener {
    private lateinit var mRecyclerView: RecyclerView
    private var mAdapter: PlaceAdapter? = null
    /**
     * setData replaces this list as a whole; it is never edited in place.
     */
    private var mPlaces: MutableList<PlaceItem> = ArrayList()
    private var mRelocateListener: RelocateManager.RelocateListener? = null
    private var mDeviceType: DeviceType? = null
    /**
     * Its size is passed to canAddDeviceToPlace as the number of devices about to be placed.
     */
    private var mDiscoveredDevices: ArrayList<String> = arrayListOf()
    private var mSelectedPlace: Place? = null
    /**
     * Set to true when the chosen place has no devices yet, and reset to false when the chosen
     * place is refused.
     */
    private var selectedEmptyPlace = false

    companion object {
        const val TAG = "SelectPlaceFragment"
        @JvmStatic
        fun newInstance(deviceType: DeviceType, deviceUrls: ArrayList<String>): SelectPlaceFragment {
            // These keys must match the ones read back in onActivityCreated.
            val args = Bundle().apply {
                putSerializable("deviceType", deviceType)
                putStringArrayList("deviceUrls", deviceUrls)
            }
            return SelectPlaceFragment().apply {
                arguments = args
            }
        }
    }

    override fun getFragmentTitle(): String = getString(R.string.add_place_title)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_select_place, container, false)
        mRecyclerView = view.findViewById(R.id.select_place_recyclerView)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        arguments?.let {
            // A missing list falls back to empty, so a device count of 0 is checked later.
            mDiscoveredDevices = it.getStringArrayList("deviceUrls") ?: arrayListOf()
            // The non-null cast requires that the arguments contain a deviceType, which
            // newInstance always supplies.
            mDeviceType = it.getSerializable("deviceType") as DeviceType
        }
        mRecyclerView.layoutManager = GridLayoutManager(context, 2)
        mRecyclerView.isNestedScrollingEnabled = false
        mAdapter = PlaceAdapter(context, this)
        // setData runs only after the adapter exists, because it hands the list to mAdapter
        // through a safe call and would otherwise drop it silently.
        setData()
        mAdapter?.enableSelection(true)
        mRecyclerView.adapter = mAdapter
    }

    // Lists all places except those of type 30, each labelled with its I2G heater count
    private fun setData() {
        mPlaces = EPPlacesManager.getInstance()
            .allPlaces.asSequence()
            .map { PlaceItem(it, "") }
            .filterNot { it.place.placeType == PlaceType.DEVICE.id.toString() }
            .map { place ->
                val heatersInRoom = DeviceHelper.getI2GInSameRoom(place.place.placeOID)
                val numberText = if (heatersInRoom.size > 1)
                    R.string.i2g_steering_label
                else
                    R.string.heater_count_single
                val heatersTxt = listOf(
                    Pair("number", heatersInRoom.size.toString())
                )
                val label = StringUtils.formatString(
                    numberText,
                    heatersTxt
                )
                // The leading newline puts the heater count on its own line below the place name,
                // and places without heaters get no suffix.
                place.placeLabelSuffix = if (heatersInRoom.isNotEmpty()) "\n$label" else ""
                place
            }.toMutableList()
        mAdapter?.setData(mPlaces)
    }

    override fun onResume() {
        super.onResume()
        EPPlaceManager.getInstance().registerListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EPPlaceManager.getInstance().unregisterListener(this)
    }

    override fun canGoBack(): Boolean = false

    override fun displayNavigationIcon(): Boolean = false

    fun setOnRelocateListener(listener: RelocateManager.RelocateListener) {
        mRelocateListener = listener
    }

    override fun onPlaceClicked(place: PlaceItem) {
        // When the add tile is tapped and no place may be added, the tap is ignored, and no
        // selection or navigation happens.
        if (place.place is AddItem && !PlaceHelper.canAddPlace(context)) {
            return
        }

        if (place.place is AddItem) {
            (activity as DefaultActivity).startActivity(
                Intent(requireContext(), PlaceTypeListActivity::class.java).apply {
                    putExtra("deviceType", mDeviceType)
                    putExtra("isPairing", true)
                    putExtra("deviceUrls", mDiscoveredDevices)
                }
            )
        } else if (PlaceHelper.canAddDeviceToPlace(
                context, mDeviceType, place.place.placeOID, mDiscoveredDevices.size
            )
        ) {
            mSelectedPlace = place.place
            // Checked before navigating, so it reflects the devices the place held at the moment
            // of the tap.
            selectedEmptyPlace = EPPlaceManager.getInstance()
                .getDevicesByPlaceOID(mSelectedPlace?.placeOID).isEmpty()

            if (mDeviceType == DeviceType.I2G) {
                AnalyticsManager.getInstance().logEvent(AnalyticsEvent.RAD_IO_ROOM_VALIDATED)
            }

            (activity as DefaultActivity).startActivity(
                Intent(requireContext(), PairingPlaceDetailActivity::class.java).apply {
                    putExtra("deviceType", mDeviceType)
                    // The non-null assertion holds because mSelectedPlace was assigned just above
                    // in this branch.
                    putExtra("placeOid", mSelectedPlace!!.placeOID)
                    putExtra("isPairing", true)
                    putExtra("deviceUrls", mDiscoveredDevices)
                }
            )
        } else {
            // Position -1 clears the grid's selection highlight when the device cannot go into the
            // tapped place.
            mAdapter?.setSelectedPosition(-1)
            selectedEmptyPlace = false
        }
    }

    /**
     * Any change reported by the place manager reloads the whole grid, including the heater
     * counts.
     */
    override fun onPlacesChanged() {
        setData()
    }
}
