/*
 * Lets the user pick which water-heater model to pair, then opens the matching pairing screen.
 * onCreateView binds the image options and delimiters to lateinit fields. onActivityCreated, which
 * must run after it, trims the list and wires each image's click to goToPairingInstructions with
 * one WaterDropSubType. That method sends the plain WaterDrop model to its own pairing activity.
 * Every other model goes to the shared PairingActivity, tagged with a device type and a pairing
 * protocol.
 */
package com.drarefen.atlantic.fragments.pairing.devices.waterdrop

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.activities.pairing.PairingActivity
import com.drarefen.atlantic.activities.pairing.devices.waterdrop.WaterDropPairingActivity
import com.drarefen.atlantic.extensions.gone
import com.drarefen.atlantic.fragments.DefaultFragment
import com.drarefen.atlantic.models.DeviceType
import com.drarefen.atlantic.models.PairingType
import com.drarefen.atlantic.models.WaterDropSubType

class WaterDropSubTypeSelectionFragment : DefaultFragment() {

    /**
     * Each of these lateinit fields is set only in onCreateView, and reading one before that
     * throws.
     */
    private lateinit var waterDropImg: ImageView
    private lateinit var no2Io: ImageView
    private lateinit var no2Wifi: ImageView
    private lateinit var cethi2018Img: ImageView
    private lateinit var cesaImg : ImageView
    private lateinit var delimiter2: View
    private lateinit var delimiter4: View
    private lateinit var delimiter5: View

    override fun getFragmentTitle(): String {
        return getString(R.string.case_selection)
    }

    override fun canGoBack(): Boolean {
        return true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_water_drop_type_selection, container, false)

        waterDropImg = view.findViewById(R.id.waterdrop_imageView)
        no2Io = view.findViewById(R.id.no2_io_imageView)
        no2Wifi = view.findViewById(R.id.no2_wifi_imageView)
        cethi2018Img = view.findViewById(R.id.cethi_2018_imageView)
        cesaImg = view.findViewById(R.id.cesa_imageView)
        delimiter2 = view.findViewById(R.id.delimiter_2)
        delimiter4 = view.findViewById(R.id.delimiter_4)
        delimiter5 = view.findViewById(R.id.delimiter_5)

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)


        // In the account-creation flow only WaterDrop and NO2 Wi-Fi stay visible, and the
        // delimiters between the removed options go too. A missing arguments bundle or a missing
        // flag counts as false, so all five options show.
        if (arguments?.getBoolean("createAccount") == true) {
            no2Io.gone()
            cethi2018Img.gone()
            cesaImg.gone()
            delimiter2.gone()
            delimiter4.gone()
            delimiter5.gone()
        }



        // Listeners are set on hidden views as well, but views that are gone take no clicks, so
        // hidden options cannot be chosen.
        waterDropImg.setOnClickListener {
            goToPairingInstructions(WaterDropSubType.WaterDrop)
        }
        no2Io.setOnClickListener {
            goToPairingInstructions(WaterDropSubType.NO2_IO)
        }
        no2Wifi.setOnClickListener {
            goToPairingInstructions(WaterDropSubType.NO2_WIFI)
        }
        cethi2018Img.setOnClickListener {
            goToPairingInstructions(WaterDropSubType.CETHI_2018)
        }
        cesaImg.setOnClickListener {
            goToPairingInstructions(WaterDropSubType.CESA)
        }
    }

    /**
     * Does nothing when the host activity is not a DefaultActivity, since both branches go through
     * a safe cast.
     */
    private fun goToPairingInstructions(type: WaterDropSubType) {
        when (type) {
            WaterDropSubType.WaterDrop -> (activity as? DefaultActivity)?.startActivity(Intent(requireContext(), WaterDropPairingActivity::class.java))
            WaterDropSubType.NO2_IO, WaterDropSubType.NO2_WIFI, WaterDropSubType.CETHI_2018, WaterDropSubType.CESA -> (activity as? DefaultActivity)?.let {
                val intent = Intent(requireContext(), PairingActivity::class.java)
                val args = Bundle()
                // NO2 models are electrical water heaters, the others thermodynamic
                intent.putExtra("deviceType", if (type != WaterDropSubType.NO2_IO && type != WaterDropSubType.NO2_WIFI) DeviceType.DHW_THERMODYNAMIC else DeviceType.DHW_ELECTRICAL)
                // Only NO2_WIFI pairs over Wi-Fi, while NO2_IO, CETHI_2018 and CESA pair over IO.
                // Traced: CESA gives DHW_THERMODYNAMIC with IO, NO2_IO gives DHW_ELECTRICAL with
                // IO, and NO2_WIFI gives DHW_ELECTRICAL with WIFI.
                intent.putExtra("pairingType", if (type == WaterDropSubType.NO2_WIFI) PairingType.WIFI else PairingType.IO)
                intent.putExtras(args)
                it.startActivity(intent)
            }
            else -> {}
        }
    }

    companion object {
        const val TAG = "WaterDropTypeSelection"
    }

}
