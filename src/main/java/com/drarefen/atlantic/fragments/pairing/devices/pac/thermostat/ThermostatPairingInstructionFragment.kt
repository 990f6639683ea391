/*
 * Shows the first thermostat pairing step, where the user prepares the equipment before entering a
 * PIN. onCreateView inflates the layout and caches the ready button and the assistance text.
 * onActivityCreated runs after those views exist, then styles and wires them: the assistance text
 * opens the assistance mail screen, and the ready button logs an analytics event and pushes the
 * PIN instruction step through stepListener.
 */
package com.drarefen.atlantic.fragments.pairing.devices.pac.thermostat

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.activities.assistance.email.AssistanceMailActivity
import com.drarefen.atlantic.extensions.underline
import com.drarefen.atlantic.fragments.pairing.devices.PairingFragment
import com.drarefen.atlantic.managers.AnalyticsManager
import com.drarefen.atlantic.models.AnalyticsEvent

class ThermostatPairingInstructionFragment : PairingFragment() {

    /**
     * Both are lateinit and assigned in onCreateView, so touching them before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var readyBtn: Button
    private lateinit var assistanceTxt: TextView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(
            R.layout.fragment_thermostat_pairing_instruction,
            container,
            false
        )
        readyBtn = v.findViewById(R.id.ready_button)
        assistanceTxt = v.findViewById(R.id.assistance_textView)
        return v
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        assistanceTxt.underline()

        // Uses a hard cast, so a host activity that is not a DefaultActivity throws
        // ClassCastException on tap.
        assistanceTxt.setOnClickListener{
            (activity as DefaultActivity).startActivity(Intent(requireContext(), AssistanceMailActivity::class.java))
        }
        readyBtn.setOnClickListener {
            AnalyticsManager.getInstance()
                .logEvent(AnalyticsEvent.DARWIN_DEBUT_APPAIRAGE)
            // stepListener is nullable; with no listener attached, the tap still logs the event
            // but no step is added.
            stepListener?.addFragment(ThermostatPairingPinInstructionFragment())
        }
    }

    override fun getFragmentTitle(): String = getString(R.string.prepare_your_equipment)

    override fun getFragmentTag(): String = TAG

    /**
     * Answers false to the base class's warning query for this step.
     */
    override fun shouldShowPairingWarning(): Boolean = false

    companion object {
        const val TAG = "TInstFragment"
    }
}
