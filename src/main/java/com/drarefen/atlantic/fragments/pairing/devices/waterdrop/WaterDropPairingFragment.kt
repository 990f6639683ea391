/*
 * Hosts the water drop pairing steps as child fragments and keeps a progress bar in step with how
 * deep the child back stack is. On first creation it adds the Wi-Fi instruction step, passing
 * along the "updateWifi" flag. After that, each back stack change maps the entry count to one of
 * the progress constants and animates progressBar towards it through updateProgress.
 */
package com.drarefen.atlantic.fragments.pairing.devices.waterdrop

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentManager

import com.drarefen.atlantic.R
import com.drarefen.atlantic.fragments.pairing.PairingStepFragment

class WaterDropPairingFragment : PairingStepFragment() {

    /**
     * Each later step pushes a child fragment, so the back stack depth tells which step is
     * showing.
     */
    private val backStackChangeListener = object : FragmentManager.OnBackStackChangedListener {
        override fun onBackStackChanged() {
            val n = childFragmentManager.backStackEntryCount
            // The count maps to a step value, for example 3 entries give PIN_IDENTIFY, which is
            // 45. A count of 0, or more than 6, resets progress to 0.
            val progress: Int = when (n) {
                1 -> WIFI_INSTRUCTION
                2 -> QR_CODE_INSTRUCTION
                3 -> PIN_IDENTIFY
                4 -> CONFIGURATION
                5 -> PAIRING
                6 -> FINISH
                else -> 0
            }
            updateProgress(progress = progress, duration = 1000)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val view = inflater.inflate(R.layout.fragment_water_drop_pairing, container, false)
        // progressBar must be set here, before the listener first calls updateProgress.
        progressBar = view.findViewById(R.id.progress_bar)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Only on a fresh start; after a restore, the child fragment manager brings back its own
        // stack, and adding again would duplicate the first step.
        if (savedInstanceState == null) {
            addChildFragment(
                WaterDropWifiInstructionFragment.newInstance(arguments?.getBoolean("updateWifi") ?: false)
            )
        }
        // Registered here and removed in onDestroy, so the listener does not outlive the fragment.
        childFragmentManager.addOnBackStackChangedListener(backStackChangeListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        childFragmentManager.removeOnBackStackChangedListener(backStackChangeListener)
    }

    override fun getFragmentTitle(): String = getString(R.string.water_drop_pairing_connection_title)
    override fun canGoBack(): Boolean = true

    companion object {
        const val TAG = "WDPairingFragment"
        /**
         * Progress values for each step, rising by 15 up to PAIRING and then jumping to 100 at
         * FINISH.
         */
        const val WIFI_INSTRUCTION = 15
        const val QR_CODE_INSTRUCTION = 30
        const val PIN_IDENTIFY = 45
        const val CONFIGURATION = 60
        const val PAIRING = 75
        const val FINISH = 100
    }
}
