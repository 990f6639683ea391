/*
 * Shows a two-column grid of the subtypes of the DeviceType passed in the "deviceType" argument
 * and, when one is tapped, starts the matching pairing instruction activity. onCreateView only
 * inflates the layout and binds the grid. onActivityCreated reads the argument and sets up the
 * adapter, so it depends on that binding already being done. A click first resolves the subtype to
 * the DeviceType the next screen works with, then picks the activity, then passes that type on.
 */
package com.drarefen.atlantic.fragments.pairing.devices

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import com.drarefen.atlantic.Atlantic
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.activities.pairing.devices.i2g.I2GGlobalInstructionActivity
import com.drarefen.atlantic.activities.wifi.WifiProductInstructionActivity
import com.drarefen.atlantic.adapters.ChooseDeviceSubTypeAdapter
import com.drarefen.atlantic.fragments.DefaultFragment
import com.drarefen.atlantic.models.DeviceSubType
import com.drarefen.atlantic.models.DeviceType
import com.drarefen.atlantic.models.PairingType
import com.drarefen.atlantic.models.WifiProductType
import com.drarefen.atlantic.views.CustomRecyclerView

/**
 * Allows the user to select a device subtype before starting the pairing process.
 */
class DeviceSubTypeSelectionFragment : DefaultFragment() {
    companion object {
        const val TAG = "DeviceSubTypeSelection"
    }

    /**
     * Set in onCreateView and used only in onActivityCreated, which runs after it.
     */
    private lateinit var mRecyclerView: CustomRecyclerView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_choose_device_type, container, false)

        mRecyclerView = view.findViewById(R.id.fragment_choose_type_recyclerView)
        return view
    }

    override fun canGoBack() = true

    override fun getFragmentTitle(): String {
        return Atlantic.APP_RESOURCES.getString(R.string.connect_device_title)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The cast is to a non-null type, so a missing "deviceType" argument, or one of another
        // type, throws here.
        val deviceType = arguments?.get("deviceType") as DeviceType
        // set recyclerView
        mRecyclerView.layoutManager = GridLayoutManager(context, 2)
        mRecyclerView.adapter = ChooseDeviceSubTypeAdapter(
            requireContext(),
            deviceType.getSubTypes(),
            object : ChooseDeviceSubTypeAdapter.Listener {
                override fun onDeviceSubTypeClick(item: DeviceSubType) {
                    // This when has no else branch, so it must cover every DeviceSubType. Several
                    // subtypes collapse onto one type: I2G and BD1 both give I2G, and both Passio
                    // subtypes give PASSIO.
                    val resultDeviceType: DeviceType = when (item) {
                        DeviceSubType.I2G,
                        DeviceSubType.BD1 -> DeviceType.I2G
                        DeviceSubType.TOWEL_DRYER -> DeviceType.TOWEL_DRYER
                        DeviceSubType.I2G_WITH_PASSIO,
                        DeviceSubType.TOWEL_DRYER_WITH_PASSIO -> DeviceType.PASSIO
                    }
                    // Only I2G and BD1 get dedicated screens. Every other subtype opens the first
                    // activity of its resolved type, so TOWEL_DRYER_WITH_PASSIO opens PASSIO's
                    // first activity.
                    val intent = when (item) {
                        DeviceSubType.I2G -> Intent(activity, I2GGlobalInstructionActivity::class.java)
                        // BD1 goes through the Wi-Fi instruction flow as a heater over WIFI
                        // pairing, while its "deviceType" extra is still I2G.
                        DeviceSubType.BD1 -> Intent(activity, WifiProductInstructionActivity::class.java).apply {
                            putExtra("productType", WifiProductType.heater)
                            putExtra("pairingType", PairingType.WIFI)
                        }
                        else -> Intent(activity, resultDeviceType.getFirstActivityClass())
                    }
                    // Every branch receives the resolved type under the same "deviceType" key this
                    // fragment reads from its own arguments.
                    intent.putExtra("deviceType", resultDeviceType)
                    (activity as DefaultActivity).startActivity(intent)
                }
            }
        )

        // The animation is scheduled after the adapter is set, so it plays on the grid's first
        // layout with items.
        mRecyclerView.scheduleLayoutAnimation()
    }
}
