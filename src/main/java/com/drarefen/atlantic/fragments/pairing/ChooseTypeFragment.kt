/*
 * Shows the addable device types in a two-column grid and opens the next pairing screen for the
 * type the user picks. The fragment is the adapter's selection listener and forwards each accepted
 * choice to an optional external listener before starting the next activity. In demo mode a dialog
 * is shown and no choice is processed.
 */
package com.drarefen.atlantic.fragments.pairing

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils

import androidx.recyclerview.widget.GridLayoutManager

import com.drarefen.atlantic.Atlantic
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.activities.pairing.devices.i2g.DeviceSubTypeSelectionActivity
import com.drarefen.atlantic.adapters.ChooseDeviceTypeAdapter
import com.drarefen.atlantic.fragments.DefaultFragment
import com.drarefen.atlantic.helpers.DialogHelper
import com.drarefen.atlantic.models.DeviceType
import com.drarefen.atlantic.views.CustomRecyclerView
import com.drarefen.epos.configurator.IOConfigurator

class ChooseTypeFragment : DefaultFragment(), ChooseDeviceTypeAdapter.OnDeviceTypeSelectedListener {

    companion object {
        const val TAG = "ChooseTypeFragment"
    }

    private lateinit var mRecyclerView: CustomRecyclerView
    /**
     * Optional outside listener; it is notified before the navigation to the next screen, and only
     * for non-null choices outside demo mode.
     */
    private var mListener: ChooseDeviceTypeAdapter.OnDeviceTypeSelectedListener? = null

    override fun getFragmentTitle(): String = Atlantic.APP_RESOURCES.getString(R.string.home_add_device)

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val root: View = inflater.inflate(R.layout.fragment_choose_device_type, container, false)
        mRecyclerView = root.findViewById(R.id.fragment_choose_type_recyclerView)
        return root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Resets this configurator flag each time the list is set up.
        IOConfigurator.getInstance().isSendGetNameCommand = false
        mRecyclerView.layoutManager = GridLayoutManager(context, 2)
        mRecyclerView.adapter = ChooseDeviceTypeAdapter(context, this)
        // The entry animation runs only on API levels above Lollipop, so API 21 and lower show the
        // grid without it.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            mRecyclerView.layoutAnimation = AnimationUtils.loadLayoutAnimation(requireContext(), R.anim.choose_type_animation)
            mRecyclerView.scheduleLayoutAnimation()
        }
    }

    fun setOnDeviceTypeSelectedListener(listener: ChooseDeviceTypeAdapter.OnDeviceTypeSelectedListener) {
        mListener = listener
    }

    override fun onDeviceTypeSelected(deviceType: DeviceType?) {
        if (Atlantic.isInDemoMode) {
            DialogHelper.showDemoDialog(context)
            return
        }
        deviceType ?: return

        mListener?.onDeviceTypeSelected(deviceType)

        // A type with sub-types goes to the sub-type selection screen, and a type with none goes
        // straight to its own first activity; both receive the type as the "deviceType" extra.
        val deviceClass: Class<*> = if (deviceType.getSubTypes().isNotEmpty()) {
            DeviceSubTypeSelectionActivity::class.java
        } else {
            deviceType.getFirstActivityClass()
        }

        val intent = Intent(activity, deviceClass).apply {
            putExtra("deviceType", deviceType)
        }

        (activity as DefaultActivity).startActivity(intent)
        // On phones the host activity is closed after the launch, while on tablets it stays open
        // behind the new screen.
        if (!Atlantic.isTablet)
            (activity as DefaultActivity).finish()
    }

}
