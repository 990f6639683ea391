/*
 * Ends a pairing flow. It plays a Lottie animation and sets the header from the QRCodePairingType
 * in "newPairingType". It then lists the set-up device whose URL equals the "deviceUrl" argument.
 * Views are bound in onCreateView, and all content and the finish button are wired in
 * onActivityCreated, so the binding must come first. The finish button starts MainActivity through
 * startActivityAndClearStack, which leaves the pairing screens.
 */
package com.drarefen.atlantic.fragments.pairing.devices

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.activities.MainActivity
import com.drarefen.atlantic.adapters.SettingsDevicesAdapter
import com.drarefen.atlantic.devices.ISettingsDevice
import com.drarefen.atlantic.models.QRCodePairingType
import com.drarefen.epos.manager.DeviceManager

class PairingFinishFragment : PairingFragment() {

    companion object {
        const val TAG = "PairingFinish"
    }

    private lateinit var lottieView: LottieAnimationView

    private lateinit var headerTxt: TextView
    private lateinit var recyclerView: RecyclerView
    /**
     * Created in onActivityCreated with a null third argument and configured for read-only
     * display.
     */
    private lateinit var adapter: SettingsDevicesAdapter
    private lateinit var finishBtn: Button

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_pairing_finish, container, false)

        lottieView = view.findViewById(R.id.lottie_animationView)

        headerTxt = view.findViewById(R.id.description_textView)
        recyclerView = view.findViewById(R.id.recyclerView)
        finishBtn = view.findViewById(R.id.finish_button)

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        updateToolbarTitle(getFragmentTitle(), false)
        lottieView.playAnimation()
        //deviceType context
        val deviceType = arguments?.getSerializable("newPairingType") as QRCodePairingType
        // Falls back to an empty string, so the list stays empty unless some device's URL is
        // itself empty.
        val deviceToFind = arguments?.getString("deviceUrl") ?: ""
        //title
        if (deviceType.successTitle != -1) {
            headerTxt.setText(deviceType.successTitle)
        }

        // recyclerview
        val devices = DeviceManager.getInstance().allSetupDevicesExceptSensors.filter {
            // Devices match only on an exact URL. filterIsInstance below narrows the element type
            // so the adapter accepts the list.
            it.deviceUrl == deviceToFind && it is ISettingsDevice
        }

        // config adapter
        adapter = SettingsDevicesAdapter(requireContext(), devices.filterIsInstance<ISettingsDevice>(), null)
        // The list only confirms the new device: delete and Wi-Fi settings buttons are hidden, and
        // the default name is shown.
        adapter.setShowDeleteBtn(false)
        adapter.setShowChangeWifiSettingsBtn(false)
        adapter.setUseDefaultName(true)

        // recyclerview settings
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter

        // button
        finishBtn.setOnClickListener {
            (activity as DefaultActivity).startActivityAndClearStack(false, MainActivity::class.java)
        }
    }

    override fun getFragmentTitle(): String {
        // Shared success title, used in onActivityCreated to update the toolbar.
        return getString(R.string.area_creation_success_title)
    }

    override fun getFragmentTag() = TAG
}
