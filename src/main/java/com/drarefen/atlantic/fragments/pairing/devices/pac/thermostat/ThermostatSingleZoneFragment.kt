/*
 * Collects a name for a single zone during thermostat pairing and hands it to the pairing summary
 * step. onCreateView inflates the layout and binds the next button, the name field and the
 * selectable card. onActivityCreated then sets the toolbar title, fills the card with a label and
 * a house icon, and wires the button. The views are lateinit, so they must be bound in
 * onCreateView before onActivityCreated uses them.
 */
package com.drarefen.atlantic.fragments.pairing.devices.pac.thermostat

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.google.android.material.textfield.TextInputLayout
import com.drarefen.atlantic.R
import com.drarefen.atlantic.fragments.pairing.devices.PairingFragment
import com.drarefen.atlantic.views.SelectableCardView

class ThermostatSingleZoneFragment : PairingFragment() {


    companion object {
        const val TAG = "TSingleZone"

        fun newInstance() = ThermostatSingleZoneFragment()
    }
    override fun getFragmentTag(): String = TAG

    private lateinit var nextBtn: Button
    private lateinit var nameInput: TextInputLayout
    private lateinit var cardView: SelectableCardView


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_thermostat_single_zone, container, false)

        nextBtn  = view.findViewById(R.id.next_button)
        nameInput  = view.findViewById(R.id.name_input)
        cardView  = view.findViewById(R.id.selectableCardView)

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        updateToolbarTitle(getString(R.string.area_creation_title), true)

        cardView.init(
            getString(R.string.area_creation_area_name),
            R.drawable.ic_house,
        )

        nextBtn.setOnClickListener {
            // A missing edit text or text gives an empty string, so the summary step always gets a
            // non-null name. The name is not checked, so an empty field is passed on as "".
            val name = nameInput.editText?.text?.toString() ?: ""
            // Both calls go through stepListener with safe calls. If no listener is attached, a
            // tap reports no progress and adds no fragment.
            stepListener?.onStepUpdated(100, 1000)
            stepListener?.addFragment(ThermostatPairingSummaryFragment.newInstance(name))
        }

    }

}
