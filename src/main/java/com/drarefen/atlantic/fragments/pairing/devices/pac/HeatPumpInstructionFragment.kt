/*
 * Shows the connection procedure step for a heat pump or, for any other device type, a boiler. The
 * header text and Lottie animation are picked from the inherited mDeviceType, and the next button
 * opens PACSensorPairingActivity carrying that type. Views are bound in onCreateView and filled in
 * onActivityCreated, so mDeviceType must be set before the activity is created.
 */
package com.drarefen.atlantic.fragments.pairing.devices.pac

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.drarefen.atlantic.Atlantic
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.activities.pairing.devices.heatpump.PACSensorPairingActivity
import com.drarefen.atlantic.fragments.pairing.devices.PairingFragment
import com.drarefen.atlantic.models.DeviceType

class HeatPumpInstructionFragment : PairingFragment() {
    private lateinit var headerTxt: TextView
    private lateinit var lottieView: LottieAnimationView
    private lateinit var nextBtn: Button


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_heat_pump_instruction, container, false)
        // These lateinit fields are assigned here and first read in onActivityCreated, which runs
        // after this method; reading them earlier would throw.
        headerTxt = view.findViewById(R.id.header_textView)
        lottieView = view.findViewById(R.id.lottie_view)
        nextBtn = view.findViewById(R.id.next_button)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Only DeviceType.HEAT_PUMP gets the heat pump title and animation; every other value
        // falls to the boiler ones.
        headerTxt.text = getString(if(mDeviceType == DeviceType.HEAT_PUMP) R.string.heat_pump_connection_procedure_title else R.string.boiler_connection_procedure_title)
        lottieView.setAnimation(if(mDeviceType == DeviceType.HEAT_PUMP) "add_pac.json" else "add_boiler.json")

        nextBtn.setOnClickListener {
            // The host must be a DefaultActivity, or this cast throws ClassCastException on click.
            val defaultActivity = activity as DefaultActivity
            val intent = Intent(requireContext(), PACSensorPairingActivity::class.java)
            // The type goes under the "deviceType" key, the same key PACSensorPairingFragment
            // reads from its arguments.
            intent.putExtra("deviceType", mDeviceType)
            defaultActivity.startActivity(intent)
        }
    }

    override fun getFragmentTitle(): String {
        return Atlantic.APP_RESOURCES.getString(R.string.connection_procedure)
    }

    override fun getFragmentTag(): String {
        return TAG
    }

    companion object {
        const val TAG = "HeatPumpInst"
    }
}
