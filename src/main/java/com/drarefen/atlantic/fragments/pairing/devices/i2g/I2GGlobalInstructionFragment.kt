/*
 * Shows the first instruction screen of the i2g pairing flow, whose next button opens
 * I2GSubTypeSelectionActivity. The button is found when the view is inflated, and its listener is
 * attached later in onActivityCreated. On a tap, the fragment's own arguments are forwarded
 * unchanged as intent extras.
 */
package com.drarefen.atlantic.fragments.pairing.devices.i2g

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.activities.pairing.devices.i2g.I2GSubTypeSelectionActivity
import com.drarefen.atlantic.fragments.DefaultFragment

/**
 * Displays global instruction for i2g pairing flow
 */
class I2GGlobalInstructionFragment : DefaultFragment() {

    companion object {
        const val TAG = "I2GGlobalInst"
    }

    /**
     * Assigned in onCreateView and read in onActivityCreated; reading it before the layout is
     * inflated throws UninitializedPropertyAccessException.
     */
    private lateinit var mNextBtn: Button

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView =
            inflater.inflate(R.layout.fragment_i2g_global_instruction, container, false)
        mNextBtn = rootView.findViewById(R.id.next_button)

        return rootView
    }

    override fun getFragmentTitle(): String {
        return getString(R.string.connection_procedure)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        mNextBtn.setOnClickListener {
            // The safe cast makes the tap a no-op when the host is not a DefaultActivity.
            val activity = activity as? DefaultActivity
            activity?.let {
                val intent = Intent(requireContext(), I2GSubTypeSelectionActivity::class.java)
                // All arguments are copied onto the intent so the next screen gets the same
                // extras; with no arguments, the intent carries none.
                arguments?.let { args -> intent.putExtras(args) }
                it.startActivity(intent)
            }
        }
    }

    override fun canGoBack(): Boolean {
        return true
    }
}
