/*
 * Shows an introductory geolocation screen whose views are bound in onCreateView and then wired in
 * onActivityCreated, which relies on that order. On activity creation it stores the
 * "keyGeolocFirstTime" flag as "false" through LocalDataManager. The button opens
 * GeolocSettingsActivity and finishes the host activity. The "know more" text swaps the short
 * description for the detailed one and detaches the button's right constraint.
 */
package com.drarefen.atlantic.fragments.settings.geolocation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.activities.settings.geolocation.GeolocSettingsActivity
import com.drarefen.atlantic.extensions.crossFade
import com.drarefen.atlantic.fragments.DefaultFragment
import fr.drarefen.core.LocalDataManager

/**
 * Fragment displayed when geolocation is activated the first time
 */
class GeolocFirstTimeFragment : DefaultFragment() {

    private lateinit var mDescriptionTxt: TextView
    private lateinit var mDetailedDescriptionTxt: TextView
    private lateinit var mSettingsBtn: Button
    private lateinit var mKnowMoreTxt: TextView
    /**
     * Root layout, used both as the crossfade target and as the source and target of the
     * ConstraintSet edit.
     */
    private lateinit var mConstraintLayout: ConstraintLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var view = inflater.inflate(R.layout.fragment_geoloc_first_time, container, false)
        mDescriptionTxt = view.findViewById(R.id.description_textView)
        mDetailedDescriptionTxt = view.findViewById(R.id.detailed_description_textView)
        mSettingsBtn = view.findViewById(R.id.activate_button)
        mKnowMoreTxt = view.findViewById(R.id.know_more_textView)
        mConstraintLayout = view.findViewById(R.id.root)
        return view
    }

    /**
     * Runs after onCreateView, so the lateinit views are already bound; touching them earlier
     * would throw UninitializedPropertyAccessException.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // We mark the geoloc first time flag as "false" in the localData
        LocalDataManager.getInstance().saveCrypte("keyGeolocFirstTime", "false")

        mSettingsBtn.setOnClickListener {
            // Does nothing when the fragment has no context; the cast to DefaultActivity throws if
            // the host is another activity type.
            context?.let {
                (activity as DefaultActivity).startActivity(GeolocSettingsActivity.getIntent(it))
                (activity as DefaultActivity).finish()
            }
        }
        mKnowMoreTxt.setOnClickListener {
            // Hides the short description and the link itself, and shows the detailed description
            // in their place.
            mConstraintLayout.crossFade(hashMapOf(R.id.know_more_textView to View.GONE,
                    R.id.detailed_description_textView to View.VISIBLE,
                    R.id.description_textView to View.GONE))
            // Cloning copies the layout's current constraints, so applying the set drops only the
            // button's right anchor and keeps every other constraint.
            val constraintSet = ConstraintSet()
            constraintSet.clone(mConstraintLayout)
            constraintSet.clear(R.id.activate_button, ConstraintSet.RIGHT)
            constraintSet.applyTo(mConstraintLayout)
        }
    }

}
