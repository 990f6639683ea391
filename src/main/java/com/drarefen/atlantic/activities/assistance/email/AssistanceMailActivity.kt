/*
 * Hosts an AssistanceMailFragment in the default layout under the assistance toolbar title,
 * handing the launching intent's extras to the fragment as its arguments. Unlike the brand screen,
 * it sets the title string directly and supplies its own fragment tag.
 */
package com.drarefen.atlantic.activities.assistance.email

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.fragments.assistance.AssistanceMailFragment

class AssistanceMailActivity : DefaultActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_default)
        initToolbar(getString(R.string.settings_menu_assistance))
        replaceFragment(this.getFragment(this.intent.extras))
    }

    override fun getFragment(args: Bundle?): Fragment {
        val fragment = AssistanceMailFragment()
        fragment.arguments = args
        return fragment
    }

    /**
     * The tag is the fragment class's simple name, so every instance of this screen uses the same
     * tag.
     */
    override fun getFragmentTag(): String {
        return AssistanceMailFragment::class.java.simpleName
    }
}
