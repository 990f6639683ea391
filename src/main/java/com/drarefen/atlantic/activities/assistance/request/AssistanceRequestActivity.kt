/*
 * Shows the assistance request screen: onCreate sets the default layout, titles the toolbar from
 * getActivityTitle, and passes the fragment built by getFragment to replaceFragment.
 */
package com.drarefen.atlantic.activities.assistance.request

import android.os.Bundle

import androidx.fragment.app.Fragment

import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.fragments.assistance.AssistanceRequestFragment

/**
 * Activity to display assistance request form
 */
class AssistanceRequestActivity : DefaultActivity() {

    override fun onCreate(savedInstanceState : Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_default)
        initToolbar(activityTitle)

        replaceFragment(getFragment(intent.extras))
    }

    override fun getActivityTitle(): String {
        return getString(R.string.settings_menu_assistance)
    }

    override fun getFragment(bundle: Bundle?): Fragment {
        val assistanceRequestFragment = AssistanceRequestFragment()

        // The launching intent's extras, which may be null, become the fragment's arguments as
        // they are.
        assistanceRequestFragment.arguments = bundle

        return assistanceRequestFragment
    }
}
