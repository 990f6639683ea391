/*
 * Shows the closing success screen of thermostat pairing. newInstance stores the place name in the
 * fragment arguments under "placeName". onCreateView caches the header, the list and the finish
 * button. onActivityCreated then sets the success toolbar title, writes the place name into the
 * summary header, and wires finish to open MainActivity through startActivityAndClearStack.
 */
package com.drarefen.atlantic.fragments.pairing.devices.pac.thermostat

import android.os.Bundle
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.activities.MainActivity
import com.drarefen.atlantic.fragments.pairing.devices.PairingFragment
import com.drarefen.atlantic.utils.StringUtils

class ThermostatPairingSummaryFragment : PairingFragment() {

    private lateinit var headerTxt: TextView
    private lateinit var recyclerView: RecyclerView
    private lateinit var finishBtn: Button

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val v = inflater.inflate(
            R.layout.fragment_thermostat_pairing_summary,
            container,
            false
        )
        headerTxt = v.findViewById(R.id.header_textView)
        recyclerView = v.findViewById(R.id.recyclerView)
        finishBtn = v.findViewById(R.id.finish_button)

        return v
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        updateToolbarTitle(getString(R.string.area_creation_success_title), false)

        // Missing arguments or a missing key both fall back to an empty string, so the header is
        // still formatted, just without a name.
        val placeName = arguments?.getString("placeName") ?: ""

        // Binds placeName to the "name" key of the summary string. For example,
        // newInstance("Kitchen") yields a header built with "Kitchen" as name.
        headerTxt.text = StringUtils.formatString(
            R.string.area_creation_summary,
            Pair("name", placeName)
        )

        // The safe cast means that, in a host that is not a DefaultActivity, the tap silently does
        // nothing instead of crashing.
        finishBtn.setOnClickListener { (activity as? DefaultActivity)?.startActivityAndClearStack(
            false,
            MainActivity::class.java
        ) }
    }

    override fun getFragmentTag(): String = TAG

    companion object {
        const val TAG = "TPairingSummary"

        /**
         * The key written here must match the "placeName" key read in onActivityCreated, otherwise
         * the header falls back to an empty name.
         */
        fun newInstance(name: String): ThermostatPairingSummaryFragment {
            val fragment = ThermostatPairingSummaryFragment()

            val bundle = Bundle()
            bundle.putString(
                "placeName",
                name
            )

            fragment.arguments = bundle

            return fragment
        }
    }
}
