/*
 * Shows Wi-Fi connection instructions for a water-drop device, with a link to the assistance mail
 * screen and a ready button that moves on to the QR-code step. newInstance stores the update-Wi-Fi
 * flag in the arguments. The ready button reads that flag back and passes it on, so it reaches the
 * next fragment unchanged.
 */
package com.drarefen.atlantic.fragments.pairing.devices.waterdrop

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

class WaterDropWifiInstructionFragment : PairingFragment() {

    private lateinit var readyBtn: Button
    private lateinit var assistanceTxt: TextView

    override fun getFragmentTitle(): String {
        return getString(R.string.water_drop_pairing_connection_title)
    }

    override fun shouldShowPairingWarning(): Boolean {
        return false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_water_drop_wifi_pairing_instruction, container, false)

        readyBtn = view.findViewById(R.id.ready_button)
        assistanceTxt = view.findViewById(R.id.assistance_textView)

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        assistanceTxt.underline()
        assistanceTxt.setOnClickListener {
            (activity as DefaultActivity).startActivity(Intent(requireContext(), AssistanceMailActivity::class.java))
        }

        readyBtn.setOnClickListener {
            // The next step is added through stepListener, so nothing happens while it is null.
            // Without arguments the flag falls back to false.
            stepListener?.addFragment(WaterDropQrCodeInstructionFragment.newInstance(arguments?.getBoolean("updateWifi", false) ?: false))
        }
    }

    override fun getFragmentTag(): String? {
        return TAG
    }

    companion object {
        const val TAG = "WDWifiInstruction"

        /**
         * Use this instead of the bare constructor, which leaves arguments unset and so makes the
         * ready button forward false.
         */
        fun newInstance(isInUpdateWifi: Boolean): WaterDropWifiInstructionFragment {
            val fragment = WaterDropWifiInstructionFragment()

            val args = Bundle()
            args.putBoolean("updateWifi", isInUpdateWifi)
            fragment.arguments = args

            return fragment
        }
    }
}
