/*
 * Shows three buttons, each launching OnBoardingPagerActivity with its own list of Tutorial pages.
 * Opening the screen marks both tutorial feature keys as seen, which clears the TUTORIALS
 * notification in the settings menu.
 */
package com.drarefen.atlantic.fragments.settings

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.activities.onboard.OnBoardingPagerActivity
import com.drarefen.atlantic.fragments.DefaultFragment
import com.drarefen.atlantic.managers.newfeature.NewFeatureManager
import com.drarefen.atlantic.models.Tutorial

import java.util.ArrayList

class TutorialsFragment : DefaultFragment() {

    /**
     * These lateinit buttons are set in onCreateView, which runs before onActivityCreated attaches
     * their listeners.
     */
    private lateinit var mGeneralBtn: Button
    private lateinit var mAssistantBtn: Button
    private lateinit var mTariffBtn: Button

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_tutorials, container, false)
        initHeader(view, this.getString(R.string.settings_menu_tutorial))
        mGeneralBtn = view.findViewById(R.id.tutorial_general_button)
        mAssistantBtn = view.findViewById(R.id.tutorial_mes_button)
        mTariffBtn = view.findViewById(R.id.tutorial_tariff_hc_hp)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Mark the tutorial features as seen when opening the tutorials section
        NewFeatureManager.seenFeature("keyTutorialsFirstTime")
        NewFeatureManager.seenFeature("keyTariffFirstTime")

        mGeneralBtn.setOnClickListener {
            // The general tutorial shows two pages, HOME and then CONSUMPTION.
            startTutorialsActivity(arrayListOf(Tutorial.HOME, Tutorial.CONSUMPTION))
        }
        mAssistantBtn.setOnClickListener {
            startTutorialsActivity(arrayListOf(Tutorial.ASSISTANT_MES))
        }
        mTariffBtn.setOnClickListener {
            startTutorialsActivity(arrayListOf(Tutorial.ASSISTANT_TARIFF_HP_HC))
        }
    }

    private fun startTutorialsActivity(tutorials: ArrayList<Tutorial>) {
        // The pages go in as a parcelable list under "tutorials", along with "finishActivity" set
        // to true. The host must be a DefaultActivity, because the intent is launched through its
        // forceStartActivity.
        val intent = Intent(activity, OnBoardingPagerActivity::class.java)
        intent.putParcelableArrayListExtra("tutorials", tutorials)
        intent.putExtra("finishActivity", true)

        (activity as DefaultActivity).forceStartActivity(intent)
    }

}
