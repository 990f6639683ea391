/*
 * Shows one image per i2g sub-type (BD1, BD3_2, BD3_3, BD4); tapping an image starts pairing for
 * that sub-type. The views are bound in onCreateView, and each gets a listener in
 * onActivityCreated that passes its fixed sub-type to one shared helper. That helper resets the
 * error count on the I2GPairingManager singleton. It then opens PairingActivity with the device
 * type I2G and the chosen sub-type.
 */
package com.drarefen.atlantic.fragments.pairing.devices.i2g

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.activities.pairing.PairingActivity
import com.drarefen.atlantic.fragments.DefaultFragment
import com.drarefen.atlantic.managers.pairing.I2GPairingManager
import com.drarefen.atlantic.models.DeviceType
import com.drarefen.atlantic.models.I2GSubType

/**
 * Displays pictures of i2g sub-types to select one
 */
class I2GSubTypeSelectionFragment : DefaultFragment() {

    companion object {
        const val TAG = "I2GTypeSelection"
    }

    /**
     * Bound in onCreateView; each image maps to exactly one I2GSubType in onActivityCreated.
     */
    private lateinit var bd1Img: ImageView
    private lateinit var bd3_2Img: ImageView
    private lateinit var bd3_3Img: ImageView
    private lateinit var bd4Img: ImageView

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_i2g_type_selection, container, false)

        bd1Img = rootView.findViewById(R.id.bd1_imageView)
        bd3_2Img = rootView.findViewById(R.id.bd3_2_imageView)
        bd3_3Img = rootView.findViewById(R.id.bd3_3_imageView)
        bd4Img = rootView.findViewById(R.id.bd4_imageView)
        return rootView
    }

    override fun getFragmentTitle(): String {
        return getString(R.string.case_selection)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The four listeners differ only in the sub-type constant they pass.
        bd1Img.setOnClickListener {
            // Start pairing procedure
            goToPairingInstructions(I2GSubType.BD1)
        }

        bd3_2Img.setOnClickListener {
            // Start pairing procedure
            goToPairingInstructions(I2GSubType.BD3_2)
        }

        bd3_3Img.setOnClickListener {
            // Start pairing procedure
            goToPairingInstructions(I2GSubType.BD3_3)
        }

        bd4Img.setOnClickListener {
            // Start pairing procedure
            goToPairingInstructions(I2GSubType.BD4)
        }
    }

    /**
     * Prepares the shared pairing manager and launches the generic pairing activity for the chosen
     * sub-type.
     */
    private fun goToPairingInstructions(type: I2GSubType) {
        val pairingManager = I2GPairingManager.getInstance()
        // Resets the singleton's error count to 0 so the new attempt starts without counts from
        // earlier attempts.
        pairingManager.setErrorCount(0)

        // The reset above still happens when the host is not a DefaultActivity; only the launch is
        // skipped.
        val activity = activity as? DefaultActivity
        activity?.let {
            val intent = Intent(requireContext(), PairingActivity::class.java)
            val bundle = Bundle()
            // PairingActivity receives the device type under "deviceType" and the sub-type under
            // "deviceSubType".
            intent.putExtra("deviceType", DeviceType.I2G)
            intent.putExtra("deviceSubType", type)
            arguments = bundle
            it.startActivity(intent)
        }
    }

    override fun canGoBack(): Boolean {
        return true
    }

}
