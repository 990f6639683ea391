/*
 * Shows the assistance screen in the default layout as an AssistanceBrandFragment, under a toolbar
 * titled with the assistance menu string, and passes the launching intent's extras unchanged as
 * the fragment's arguments.
 */
package com.drarefen.atlantic.activities.assistance.brand

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.fragments.assistance.AssistanceBrandFragment

class AssistanceBrandActivity : DefaultActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_default)
        // activityTitle resolves to the getActivityTitle override below, so a title change belongs
        // there.
        initToolbar(activityTitle)
        replaceFragment(this.getFragment(this.intent.extras))
    }

    override fun getActivityTitle(): String {
        return getString(R.string.settings_menu_assistance)
    }

    override fun getFragment(args: Bundle?): Fragment {
        val fragment = AssistanceBrandFragment()
        // Extras may be null, in which case the fragment gets no arguments.
        fragment.arguments = args
        return fragment
    }
}
