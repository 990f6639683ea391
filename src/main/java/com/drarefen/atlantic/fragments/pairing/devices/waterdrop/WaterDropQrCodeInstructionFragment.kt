/*
 * Explains how to find the device's QR code sticker and then moves on to the PIN step. Tapping the
 * card toggles an expanded view through the pairingExpand extension. That view needs the card's
 * height as first laid out, so the height is captured once after layout. The underlined parameters
 * text opens the system Wi-Fi settings. The "updateWifi" flag set by newInstance is read back from
 * the arguments and passed to PairingPinFragment.
 */
package com.drarefen.atlantic.fragments.pairing.devices.waterdrop

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout

import com.drarefen.atlantic.R
import com.drarefen.atlantic.extensions.pairingExpand
import com.drarefen.atlantic.extensions.underline
import com.drarefen.atlantic.fragments.pairing.devices.PairingFragment
import com.drarefen.atlantic.fragments.pairing.devices.PairingPinFragment
import com.drarefen.atlantic.models.QRCodePairingType

class WaterDropQrCodeInstructionFragment : PairingFragment() {

    private lateinit var root: ConstraintLayout
    private lateinit var mainImg: ImageView
    private lateinit var cardView: CardView
    private lateinit var childImg: ImageView
    private lateinit var expandImg: ImageView
    private lateinit var childDescriptionTxt: TextView
    private lateinit var parametersTxt: TextView
    private lateinit var identifyBtn: Button

    /**
     * isExpanded starts false for each new instance and is not saved across recreation.
     */
    private var isExpanded: Boolean = false
    /**
     * Stays 0 until the posted runnable in onActivityCreated runs after the first layout.
     */
    private var initialCardHeight: Int = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val view = inflater.inflate(
            R.layout.fragment_water_drop_qr_code_instruction,
            container,
            false
        )

        root = view.findViewById(R.id.root)
        mainImg = view.findViewById(R.id.image)
        cardView = view.findViewById(R.id.cardView)
        childImg = view.findViewById(R.id.child_imageView)
        expandImg = view.findViewById(R.id.expand_imageView)
        childDescriptionTxt = view.findViewById(R.id.child_description_textView)
        parametersTxt = view.findViewById(R.id.access_parameters_textView)
        identifyBtn = view.findViewById(R.id.next_button)

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        updateToolbarTitle(getFragmentTitle(), true)
        parametersTxt.underline()
        parametersTxt.setOnClickListener {
            startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
        }

        // Posted because the card has no measured height until layout has run, so reading it
        // directly here would give 0.
        cardView.post {
            initialCardHeight = cardView.height
        }

        // Does nothing if stepListener is null. Otherwise it pushes the PIN step with progress
        // moving from QR_CODE_INSTRUCTION (30) to CONFIGURATION (60).
        identifyBtn.setOnClickListener {
            stepListener?.addFragment(
                PairingPinFragment.newInstance(
                    pairingType = QRCodePairingType.WaterDrop,
                    lastProgress = WaterDropPairingFragment.QR_CODE_INSTRUCTION,
                    nextProgress = WaterDropPairingFragment.CONFIGURATION,
                    isInUpdateWifi = arguments?.getBoolean("updateWifi") ?: false
                )
            )
        }

        cardView.setOnClickListener {
            // The flag is flipped first, so the first tap passes expand = true along with the
            // longer description string, and the next tap collapses it again with the short text.
            isExpanded = !isExpanded
            root.pairingExpand(
                expand = isExpanded,
                requireActivity(),
                mainImg,
                mainImg,
                cardView,
                initialCardHeight,
                childImg,
                childDescriptionTxt,
                if (isExpanded) {
                    R.string.water_drop_identify_sticker_missing_description
                } else {
                    R.string.water_drop_identify_sticker_missing
                },
                parametersTxt
            )
        }
    }

    override fun getFragmentTitle(): String = getString(R.string.water_drop_pairing_connection_title)
    override fun getFragmentTag(): String = TAG

    companion object {

        const val TAG = "WDQrCodeInst"

        /**
         * Stores the flag under "updateWifi", the same key read back when the PIN step is built; a
         * fragment made without newInstance falls back to false there.
         */
        fun newInstance(isInUpdateWifi: Boolean) = WaterDropQrCodeInstructionFragment().apply {
            arguments = Bundle().apply {
                putBoolean("updateWifi", isInUpdateWifi)
            }
        }
    }

}
