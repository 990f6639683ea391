/*
 * Lets the user pick one of two brands by tapping a card, then moves on to the next assistance
 * step. Each tap writes the chosen brand into the shared AssistanceHelper.assistanceInput,
 * highlights the tapped card and enables the next button. Views are bound in onCreateView, and
 * listeners are attached in onActivityCreated, which relies on those bindings already being set.
 * The next button opens the Wi-Fi pairing type screen when no account is connected and no
 * wifiProcess argument was given; otherwise it opens the request screen and passes wifiProcess
 * along, even when it is null.
 */
package com.drarefen.atlantic.fragments.assistance

import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView

import androidx.cardview.widget.CardView
import androidx.core.widget.ImageViewCompat

import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.activities.assistance.request.AssistanceRequestActivity
import com.drarefen.atlantic.activities.wifi.WifiPairingTypeActivity
import com.drarefen.atlantic.extensions.color
import com.drarefen.atlantic.fragments.DefaultFragment
import com.drarefen.atlantic.helpers.AssistanceHelper
import com.drarefen.atlantic.managers.ATAccountManager
import com.drarefen.atlantic.middleware.model.enums.Brand
import com.drarefen.atlantic.models.WifiProcess

class AssistanceBrandFragment : DefaultFragment() {


    // Views
    private lateinit var thermorCardView: CardView
    /**
     * The card and image fields are assigned in onCreateView; reading them before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var atlanticCardView: CardView
    private lateinit var thermorImg: ImageView
    private lateinit var atlanticImg: ImageView

    /**
     * This class only ever enables this button, from updateCardView, so once a card has been
     * tapped the button stays enabled.
     */
    private lateinit var nextBtn: Button


    // * AssistanceBrandFragment
    // * AssistanceBrandFragment
    // * AssistanceBrandFragment

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val view = inflater.inflate(R.layout.fragment_assistance_brand, container, false)

        thermorCardView = view.findViewById(R.id.thermor_cardView)
        atlanticCardView = view.findViewById(R.id.atlantic_cardView)
        thermorImg = view.findViewById(R.id.thermor_imageView)
        atlanticImg = view.findViewById(R.id.atlantic_imageView)
        nextBtn = view.findViewById(R.id.next_button)

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The first card maps to position 0 and the second card to position 1; updateCardView
        // branches on these two values.
        thermorCardView.setOnClickListener {
            updateCardView(0)
            updateCardView(0)
        }

        atlanticCardView.setOnClickListener {
            updateCardView(1)
            updateCardView(1)
        }

        // A missing argument or bundle gives null; a value of another type would throw
        // ClassCastException at this cast.
        val wifiProcess = arguments?.getSerializable("wifiProcess") as WifiProcess?

        nextBtn.setOnClickListener {
            // Example: signed out with no wifiProcess opens the pairing screen; signed in with no
            // wifiProcess still goes to the request screen, with a null extra.
            if(!ATAccountManager.isConnected() && wifiProcess == null) {
                (activity as DefaultActivity).startActivity(
                    Intent(
                        requireContext(),
                        WifiPairingTypeActivity::class.java
                    ).apply {
                        putExtra("isAssistance", true)
                    }
                )
            } else {
                (activity as DefaultActivity).startActivity(
                    Intent(
                        requireContext(),
                        AssistanceRequestActivity::class.java
                    ).apply {
                        putExtra("wifiProcess", wifiProcess)
                    }
                )
            }
        }
    }



    // * Helpers
    // * Helpers
    // * Helpers

    private fun updateCardView(position: Int) {
        // Enable next button
        this.nextBtn.isEnabled = true

        // Update AssistanceHelper
        AssistanceHelper.assistanceInput.brand = if(position == 0) {
            Brand.Thermor
        } else {
            // Any position other than 0 maps to this brand, while the visual update below reacts
            // only to 0 and 1.
            Brand.Atlantic
        }

        // Update cardViews
        if(position == 0) {
            // The selected card gets its brand colour as background and its logo is tinted white;
            // the other card goes back to a white background.
            this.thermorCardView.setCardBackgroundColor(requireContext().color(R.color.thermor))
            this.atlanticCardView.setCardBackgroundColor(requireContext().color(R.color.white))
            ImageViewCompat.setImageTintList(this.thermorImg, ColorStateList.valueOf(requireContext().color(R.color.white)))
            // A null tint list removes the tint, so the logo shows its drawable's own colours.
            ImageViewCompat.setImageTintList(atlanticImg, null)
        } else if (position == 1) {
            this.thermorCardView.setCardBackgroundColor(requireContext().color(R.color.white))
            this.atlanticCardView.setCardBackgroundColor(requireContext().color(R.color.atlantic))
            // Here the unselected first logo is tinted with its brand colour instead of having its
            // tint cleared.
            ImageViewCompat.setImageTintList(this.thermorImg, ColorStateList.valueOf(requireContext().color(R.color.thermor)))
            ImageViewCompat.setImageTintList(atlanticImg, ColorStateList.valueOf(requireContext().color(R.color.white)))
        }
    }
}
