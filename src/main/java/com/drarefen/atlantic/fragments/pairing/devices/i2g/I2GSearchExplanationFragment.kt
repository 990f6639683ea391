/*
 * Explains the heater search and, on a button tap, logs an analytics event and opens
 * I2GPairingProgressActivity. The intent carries the ordered pairing steps as strings, plus the
 * i2g sub-type taken from this fragment's arguments. The button is bound in onCreateView and gets
 * its listener in onActivityCreated.
 */
package com.drarefen.atlantic.fragments.pairing.devices.i2g

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.drarefen.atlantic.Atlantic
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.activities.pairing.devices.i2g.I2GPairingProgressActivity
import com.drarefen.atlantic.fragments.pairing.devices.PairingFragment
import com.drarefen.atlantic.managers.AnalyticsManager
import com.drarefen.atlantic.models.AnalyticsEvent
import com.drarefen.atlantic.models.I2GSubType
import com.drarefen.atlantic.models.PairingStep

class I2GSearchExplanationFragment : PairingFragment() {

    companion object {
        const val TAG: String = "I2GSearchExp"
    }

    private lateinit var launchSearchBtn: Button

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_i2g_search_explanation, container, false)

        launchSearchBtn = rootView.findViewById(R.id.launch_search_button)
        return rootView
    }

    override fun getFragmentTag(): String {
        return TAG
    }

    override fun getFragmentTitle(): String {
        // Read through the application-wide Atlantic.APP_RESOURCES object rather than the
        // fragment's own getString.
        return Atlantic.APP_RESOURCES.getString(R.string.heater_search)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        launchSearchBtn.setOnClickListener {
            // The event is logged before the intent is built, so it is recorded on every tap.
            AnalyticsManager.getInstance().logEvent(AnalyticsEvent.RAD_IO_DISCOVER)
            val intent = Intent(requireContext(), I2GPairingProgressActivity::class.java)

            // Steps are passed as enum names because the extra is a string list, in the order
            // search, connection, configuration.
            val steps = arrayListOf(
                    PairingStep.I2G_SEARCH.name,
                    PairingStep.I2G_CONNECTION.name,
                    PairingStep.I2G_CONFIGURATION.name
            )
            intent.putStringArrayListExtra("steps", steps)
            // Yields null when arguments are missing or lack the key; a value of another type
            // makes the cast throw ClassCastException.
            intent.putExtra("i2gSubType", arguments?.get("i2gSubType") as I2GSubType?)

            // Unlike the safe casts elsewhere, this throws if the fragment is detached or the host
            // is not a DefaultActivity.
            val activity = requireActivity() as DefaultActivity
            activity.startActivity(intent)
        }
    }

    override fun canGoBack(): Boolean {
        return true
    }

}
