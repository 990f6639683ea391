package com.drarefen.atlantic.fragments.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.drarefen.atlantic.R
import com.drarefen.atlantic.fragments.DefaultFragment
import com.drarefen.atlantic.managers.newfeature.NewFeatureManager

/**
 * Voice control section of the settings menu: a static page explaining how to steer the devices
 * with the voice assistant.
 */
class GoogleAssistantFragment : DefaultFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_google_assistant, container, false)
        initHeader(view, getString(R.string.voice_command))
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Opening the page marks the feature as seen, which clears the GOOGLE_ASSISTANT
        // notification of the settings menu.
        NewFeatureManager.seenFeature("keyGoogleAssistantFirstTime")
    }
}
