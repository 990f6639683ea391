/*
 * Shows the devices paired in one place and lets the user finish the pairing flow. onCreateView
 * binds the views, and onActivityCreated then fills the list from DeviceHelper.getI2GInSameRoom
 * for the place ID in the fragment arguments. It also sets the description text and wires the
 * finish button. The finish button logs a success event, then branches on two argument flags: it
 * either shows the pairing result screen or goes to assisted time program entry. While the
 * fragment is resumed, it listens to DeviceManager and redraws the list on any device change.
 */
package com.drarefen.atlantic.fragments.pairing.summary

import android.content.Intent
import android.os.Bundle
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drarefen.atlantic.Atlantic
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.activities.assistedtimeprogram.AssistedTimeProgramEntryActivity
import com.drarefen.atlantic.activities.pairing.PairingProgressActivity
import com.drarefen.atlantic.adapters.SettingsDevicesAdapter
import com.drarefen.atlantic.fragments.DefaultFragment
import com.drarefen.atlantic.helpers.DeviceHelper
import com.drarefen.atlantic.helpers.assistedtimeprogram.AssistedTimeProgramHelper
import com.drarefen.atlantic.managers.AnalyticsManager
import com.drarefen.atlantic.middleware.manager.AssistedTimeProgramManager
import com.drarefen.atlantic.models.AnalyticsEvent
import com.drarefen.atlantic.utils.StringUtils
import com.drarefen.epos.listeners.DeviceManagerListener
import com.drarefen.epos.manager.DeviceManager
import com.drarefen.epos.manager.EPPlacesManager
import com.drarefen.epos.models.DeviceState

/**
 * Summary fragment
 */
class I2GPairingSummaryFragment : DefaultFragment(), DeviceManagerListener {

    companion object {

        /**
         * Tag
         */
        const val TAG = "PairingSummary"
    }

    /**
     * Adapter
     */
    private lateinit var adapter: SettingsDevicesAdapter

    /**
     * Finish button
     */
    private lateinit var finishBtn: Button

    /**
     * Recycler view
     */
    private lateinit var recyclerView: RecyclerView

    /**
     * Description text view
     */
    private lateinit var descriptionTxt: TextView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The lateinit view fields are assigned here, so onActivityCreated must run after this or
        // those fields throw on access.
        return inflater.inflate(R.layout.fragment_i2g_pairing_summary, container, false).apply {
            finishBtn = findViewById(R.id.finish_button)
            recyclerView = findViewById(R.id.recyclerView)
            descriptionTxt = findViewById(R.id.description_textView)
        }
    }

    override fun getFragmentTitle(): String = Atlantic.APP_RESOURCES.getString(R.string.summary)

    override fun displayNavigationIcon(): Boolean = false

    override fun canGoBack(): Boolean {
        return false
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A missing argument bundle or key gives an empty string instead of null, so the lookups
        // below always receive a non-null ID.
        val placeOid = arguments?.getString("placeOid") ?: ""
        val rads = DeviceHelper.getI2GInSameRoom(placeOid)

        adapter = SettingsDevicesAdapter(requireContext(), rads, null).apply {
            // The summary list is read-only, so the adapter's delete buttons are hidden.
            setShowDeleteBtn(false)
        }

        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter

        val place = EPPlacesManager.getInstance().getPlaceByOID(placeOid)
        // If no place matches the ID, the description keeps whatever text the layout defines.
        if (place != null) {
            // The plural string is chosen only for more than one device: 2 devices select the
            // plural form, while 1 or 0 select the single form. The place name fills the "name"
            // placeholder.
            descriptionTxt.text = StringUtils.formatString(
                if (rads.size > 1)
                    R.string.pairing_heater_summary_plural
                else
                    R.string.pairing_heater_summary_single,
                Pair("name", place.placeName)
            )
        }

        // Both flags default to false when absent, which leads to the result-screen branch below.
        val usedPlaceCreation = arguments?.getBoolean("usedPlaceCreation") ?: false
        val selectedEmptyPlace = arguments?.getBoolean("selectedEmptyPlace") ?: false

        finishBtn.setOnClickListener {
            AnalyticsManager.getInstance().logEvent(AnalyticsEvent.RAD_IO_PAIRING_SUCCESS)
            // For example, with both flags false the user sees PairingProgressActivity. If either
            // flag is true, the user goes to AssistedTimeProgramEntryActivity instead.
            if (!usedPlaceCreation && !selectedEmptyPlace) {
                // This place comes from AssistedTimeProgramHelper, not from the placeOid argument,
                // and the process starts only if that place has a rule.
                val place =
                    AssistedTimeProgramHelper.place
                if (place != null) {
                    val rule =
                        AssistedTimeProgramManager.getInstance().getRuleForPlace(place.placeOID)
                    if (rule != null) {
                        AssistedTimeProgramManager.getInstance().startProcess(null)
                    }
                }

                (activity as DefaultActivity).finish()
                (activity as DefaultActivity).startActivity(Intent(
                    requireContext(),
                    PairingProgressActivity::class.java
                ).apply {
                    putExtra("success", true)
                    putExtra("message", getString(R.string.pairing_success_devices))
                })
            } else {
                (activity as DefaultActivity).finish()
                (activity as DefaultActivity).startActivity(
                    Intent(
                        activity,
                        AssistedTimeProgramEntryActivity::class.java
                    )
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Registering in onResume and unregistering in onPause keeps the listener attached only
        // while the fragment is in the foreground.
        DeviceManager.getInstance().registerListener(this)
    }

    override fun onPause() {
        super.onPause()

        DeviceManager.getInstance().unregisterListener(this)
    }

    override fun onDeviceEvent(deviceUrls: List<String>) {
        super.onDeviceEvent(deviceUrls)
        // The whole list is redrawn no matter which device URLs are reported.
        adapter.notifyDataSetChanged()
    }

    override fun onDeviceStateChanged(
        deviceUrl: String,
        deviceStates: List<DeviceState>
    ) {
        super.onDeviceStateChanged(deviceUrl, deviceStates)
        // A state change on any single device also redraws the entire list.
        adapter.notifyDataSetChanged()
    }
}
