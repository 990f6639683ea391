/*
 * Presents two zones as selectable cards. The first card is labelled with the place name passed to
 * newInstance, and the second carries a fixed label; both use the house icon. Views are cached in
 * onCreateView and filled in onActivityCreated, once arguments and views are both available.
 */
package com.drarefen.atlantic.fragments.pairing.devices.pac.thermostat

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.drarefen.atlantic.R
import com.drarefen.atlantic.fragments.pairing.devices.PairingFragment
import com.drarefen.atlantic.views.SelectableCardView

class ThermostatSecondZoneFragment : PairingFragment() {

    private lateinit var confirmBtn: Button
    private lateinit var cancelBtn: Button
    private lateinit var firstCardView: SelectableCardView
    private lateinit var secondCardView: SelectableCardView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val v = inflater.inflate(
            R.layout.fragment_thermostat_second_zone,
            container,
            false
        )
        confirmBtn = v.findViewById(R.id.confirm_button)
        cancelBtn = v.findViewById(R.id.cancel_button)
        firstCardView = v.findViewById(R.id.first_selectableCardView)
        secondCardView = v.findViewById(R.id.second_selectableCardView)

        return v
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Falls back to an empty string when arguments or the key are absent, so the first card is
        // initialised with a blank label rather than null.
        val placeName = arguments?.getString("placeName") ?: ""

        firstCardView.init(
            placeName,
            R.drawable.ic_house
        )

        // The second card's label is the literal "Zone 2" whatever name was passed in.
        secondCardView.init(
            "Zone 2",
            R.drawable.ic_house
        )

        // Both buttons currently do nothing
        confirmBtn.setOnClickListener { }
        cancelBtn.setOnClickListener { }
    }

    override fun getFragmentTag(): String = TAG

    companion object {
        const val TAG = "TSecondZone"

        /**
         * Stores the name under "placeName", the same key onActivityCreated reads. Any other key
         * would leave the first card's label empty.
         */
        fun newInstance(name: String): ThermostatSecondZoneFragment {
            val fragment = ThermostatSecondZoneFragment()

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
