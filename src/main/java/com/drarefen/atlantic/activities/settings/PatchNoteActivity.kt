/*
 * Shows the patch note settings screen: onCreate inflates the default layout, titles the toolbar
 * from Atlantic.APP_RESOURCES, and shows a PatchNoteFragment.
 */
package com.drarefen.atlantic.activities.settings

import android.os.Bundle

import androidx.fragment.app.Fragment

import com.drarefen.atlantic.Atlantic
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.fragments.settings.PatchNoteFragment

class PatchNoteActivity : DefaultActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_default)

        initToolbar(getActivityTitle())

        replaceFragment(getFragment(this.intent.extras))
    }

    /**
     * The bundle is not used, so intent extras never reach the fragment; each call returns a new
     * instance.
     */
    override fun getFragment(bundle: Bundle?): Fragment {
        return PatchNoteFragment()
    }

    override fun getActivityTitle(): String? =
        Atlantic.APP_RESOURCES.getString(R.string.settings_menu_patch_note)
}
