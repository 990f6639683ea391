/*
 * Shows the general pairing instructions and, when the next button is tapped, opens
 * WaterDropSubTypeSelectionActivity with this fragment's arguments copied into the intent extras.
 * The button is looked up in onCreateView and gets its listener in onActivityCreated, which runs
 * after it.
 */
package com.drarefen.atlantic.fragments.pairing.devices.waterdrop

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.activities.pairing.devices.waterdrop.WaterDropSubTypeSelectionActivity
import com.drarefen.atlantic.fragments.DefaultFragment

class WaterDropGlobalInstructionFragment : DefaultFragment() {

    private lateinit var mNextBtn: Button

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val view = inflater.inflate(R.layout.fragment_water_drop_global_instruction, container, false)
        mNextBtn = view.findViewById(R.id.next_button)

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // If the host activity is not a DefaultActivity, the cast gives null and the tap does
        // nothing.
        mNextBtn.setOnClickListener {
            (activity as? DefaultActivity)?.let { activity ->
                val intent = Intent(requireContext(), WaterDropSubTypeSelectionActivity::class.java).apply {
                    // Passes this fragment's arguments on to the next activity; with no arguments,
                    // the intent has no extras.
                    arguments?.let { this.putExtras(it) }
                }
                activity.startActivity(intent)
            }
        }
    }

    /**
     * The title and canGoBack are overrides that DefaultFragment's hosting code reads.
     */
    override fun getFragmentTitle(): String = getString(R.string.connection_procedure)

    override fun canGoBack(): Boolean = true

    companion object {
        const val TAG = "WaterDropGlobalInst"
    }

}
