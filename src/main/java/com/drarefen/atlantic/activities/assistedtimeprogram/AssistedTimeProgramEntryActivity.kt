/*
 * Opens the assisted time program. onCreate sets the default layout and toolbar. It then passes
 * getFragment's entry fragment to replaceFragment, with the intent extras set as that fragment's
 * arguments.
 */
package com.drarefen.atlantic.activities.assistedtimeprogram

import android.os.Bundle

import androidx.fragment.app.Fragment

import com.drarefen.atlantic.Atlantic
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.fragments.assistedtimeprogram.AssistedTimeProgramEntryFragment

class AssistedTimeProgramEntryActivity: DefaultActivity() {

    override fun shouldAddFragment(): Boolean {
        return true
    }

    override fun getFragmentTag(): String {
        return "ATProgramEntryFragment"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_default)
        // Unlike the step activities, this toolbar is set up with false as the second argument.
        initToolbar(activityTitle, false)

        replaceFragment(getFragment(intent.extras))
    }

    override fun getActivityTitle(): String {
        // The title is read from the app-wide resources held by Atlantic, not from the activity's
        // own getString.
        return Atlantic.APP_RESOURCES.getString(R.string.assisted_time_program)
    }

    override fun getFragment(bundle : Bundle?): Fragment? {
        val assistedTimeProgramEntryFragment = AssistedTimeProgramEntryFragment()

        assistedTimeProgramEntryFragment.arguments = bundle

        return assistedTimeProgramEntryFragment
    }
}
