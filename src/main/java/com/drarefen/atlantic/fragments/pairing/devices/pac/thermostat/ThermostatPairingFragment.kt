/*
 * Holds the thermostat pairing flow, with each step as a child fragment, and adds the instruction
 * step first on a fresh creation. A back stack listener turns the depth of the child stack into a
 * progress value, so pushing or popping steps moves the bar without the steps reporting progress
 * themselves. When destroyed, it removes the listener, disconnects the Wi-Fi link held by
 * TestWifiConnectionManager and turns off its internet-interface mode.
 */
package com.drarefen.atlantic.fragments.pairing.devices.pac.thermostat

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import com.drarefen.atlantic.R
import com.drarefen.atlantic.fragments.pairing.PairingStepFragment
import com.drarefen.atlantic.managers.TestWifiConnectionManager
import com.drarefen.atlantic.wifi.ProductAddress

class ThermostatPairingFragment : PairingStepFragment() {

    companion object {
        /**
         * Base HTTP address of the device, with a trailing slash so that paths can be appended;
         * the host comes from ProductAddress.resolve.
         */
        val URL = "http://" + ProductAddress.resolve("192.168.4.1") + "/"
        const val PROGRESS_INSTRUCTION = 15
        const val PROGRESS_PIN = 30
        const val PROGRESS_WIFI = 50
        const val PROGRESS_CONFIGURATION = 70
        const val PROGRESS_NAMING = 80
    }

    private val backStackChangeListener =
        FragmentManager.OnBackStackChangedListener {
            // Depths 2 to 6 map to the constants above, and any other depth resets progress to 0;
            // for example, a depth of 4 gives PROGRESS_WIFI, which is 50.
            when (childFragmentManager.backStackEntryCount) {
                2 -> updateProgress(PROGRESS_INSTRUCTION, 1000)
                3 -> updateProgress(PROGRESS_PIN, 1000)
                4 -> updateProgress(PROGRESS_WIFI, 1000)
                5 -> updateProgress(PROGRESS_CONFIGURATION, 1000)
                6 -> updateProgress(PROGRESS_NAMING, 1000)
                else -> updateProgress(0, 1000)
            }
        }

    override fun getFragmentTitle() = getString(R.string.prepare_your_equipment)

    override fun canGoBack() = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_thermostat_pairing, container, false)
        progressBar = view.findViewById(R.id.progress_bar)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // On recreation the child manager restores its own fragments, so adding the step again
        // would duplicate the first step.
        if (savedInstanceState == null) {
            addChildFragment(ThermostatPairingInstructionFragment())
        }
        childFragmentManager.addOnBackStackChangedListener(backStackChangeListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The listener is removed here so that it stops reacting to this manager's back stack once
        // the fragment is destroyed.
        childFragmentManager.removeOnBackStackChangedListener(backStackChangeListener)
        TestWifiConnectionManager.INSTANCE.disconnectWifi()
        TestWifiConnectionManager.INSTANCE.useInternetInterface(requireContext(), false)
    }

}
