package com.drarefen.atlantic.fragments.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.drarefen.atlantic.R
import com.drarefen.atlantic.fragments.DefaultFragment
import com.drarefen.atlantic.managers.newfeature.NewFeatureManager

/**
 * Patch note section of the settings menu: a static page listing what is new in this version.
 */
class PatchNoteFragment : DefaultFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_patch_note, container, false)
        initHeader(view, getString(R.string.settings_menu_patch_note))
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Opening the page marks the notes as seen, which clears the PATCH_NOTE notification of
        // the settings menu until LoginManager removes the key for a new version.
        NewFeatureManager.seenFeature("keyPatchNote")
    }
}
