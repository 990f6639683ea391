/*
 * Shows the thermostat identifier instructions in an expandable card, then hands over to PIN
 * entry. onCreateView caches eight views. onActivityCreated records the card's collapsed height
 * once it is laid out. Each card tap flips isExpanded and passes that state, the views, the stored
 * height and the matching text resource to the pairingExpand extension on root. The next button
 * pushes a thermostat-configured PairingPinFragment through stepListener.
 */
package com.drarefen.atlantic.fragments.pairing.devices.pac.thermostat

import android.os.Bundle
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
import com.drarefen.atlantic.fragments.pairing.devices.PairingFragment
import com.drarefen.atlantic.fragments.pairing.devices.PairingPinFragment
import com.drarefen.atlantic.models.QRCodePairingType

class ThermostatPairingPinInstructionFragment : PairingFragment() {

    private lateinit var root: ConstraintLayout
    private lateinit var mainImg: ImageView
    private lateinit var cardView: CardView
    private lateinit var childImg: ImageView
    private lateinit var descriptionTxt: TextView
    private lateinit var expandImg: ImageView
    private lateinit var childDescriptionTxt: TextView
    private lateinit var nextBtn: Button

    /**
     * The screen starts collapsed, so the first tap flips this to true and requests the expanded
     * layout.
     */
    private var isExpanded: Boolean = false

    /**
     * Stays 0 until the posted runnable runs after layout, so a tap before then passes 0 to
     * pairingExpand.
     */
    private var initialCardHeight = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val v = inflater.inflate(
            R.layout.fragment_thermostat_pairing_pin_instruction,
            container,
            false
        )
        root = v.findViewById(R.id.root)
        mainImg = v.findViewById(R.id.image)
        cardView = v.findViewById(R.id.cardView)
        childImg = v.findViewById(R.id.child_imageView)
        descriptionTxt = v.findViewById(R.id.description)
        expandImg = v.findViewById(R.id.expand_imageView)
        nextBtn = v.findViewById(R.id.next_button)
        childDescriptionTxt = v.findViewById(R.id.child_description_textView)

        return v
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The read is deferred with post because the card has not been measured yet at this point,
        // and its height read directly here would not reflect the laid-out size.
        cardView.post { initialCardHeight = cardView.height }

        cardView.setOnClickListener {
            // The flip happens before the call so pairingExpand receives the new state: the first
            // tap sends true with the explanation text, and the second tap sends false with the
            // short text.
            isExpanded = !isExpanded
            root.pairingExpand(
                isExpanded,
                requireActivity(),
                mainImg,
                descriptionTxt,
                cardView,
                initialCardHeight,
                childImg,
                childDescriptionTxt,
                if (isExpanded) R.string.add_thermostat_find_identifier_explanation else R.string.add_thermostat_find_identifier
            )
        }

        nextBtn.setOnClickListener {
            // A new PairingPinFragment is built on every tap, using the Thermostat pairing type
            // and ThermostatPairingFragment.PROGRESS_INSTRUCTION. If stepListener is null, nothing
            // happens.
            stepListener?.addFragment(
                PairingPinFragment.newInstance(
                    QRCodePairingType.Thermostat,
                    ThermostatPairingFragment.PROGRESS_INSTRUCTION,
                    70,
                    false
                )
            )
        }
    }

    override fun getFragmentTitle(): String = getString(R.string.prepare_your_equipment)

    override fun getFragmentTag(): String = TAG

    override fun shouldShowPairingWarning(): Boolean = false

    companion object {
        const val TAG = "TPairingPinInst"
    }
}
