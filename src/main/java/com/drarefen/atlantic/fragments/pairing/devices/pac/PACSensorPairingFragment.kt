/*
 * Lets the user pick which control box, A59 or A75, is being paired. The device type arrives
 * through the "deviceType" argument. Tapping either image pushes a PACPairingFragment onto the
 * host DefaultActivity. That fragment gets the device type through setDeviceType and the chosen
 * box code as a string argument under TYPE.
 */
package com.drarefen.atlantic.fragments.pairing.devices.pac

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.drarefen.atlantic.Atlantic
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.fragments.pairing.devices.PairingFragment
import com.drarefen.atlantic.models.DeviceType

class PACSensorPairingFragment : PairingFragment() {

    companion object {
        const val TAG = "PACSensorPairing"
        /**
         * TYPE is the argument key; A59_TYPE and A75_TYPE are the only values this fragment ever
         * puts under it.
         */
        const val TYPE = "type"
        const val A59_TYPE = "a59"
        const val A75_TYPE = "a75"
    }

    private lateinit var A59Img: ImageView
    private lateinit var A75Img: ImageView
    private lateinit var delimiter1: View
    private lateinit var linearLayout: LinearLayout


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_pac_sensor, container, false)
        A59Img = view.findViewById(R.id.pac_a59_imageView)
        A75Img = view.findViewById(R.id.pac_a75_imageView)
        delimiter1 = view.findViewById(R.id.delimiter_1)
        linearLayout = view.findViewById(R.id.linearLayout)

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Arguments must hold a DeviceType under "deviceType"; if the arguments or the key are
        // missing, the non-null cast throws.
        mDeviceType = arguments?.getSerializable("deviceType") as DeviceType

        // Each image maps to one fixed code, so a tap always passes exactly one of the two type
        // strings.
        A59Img.setOnClickListener {
            addPACPairingFragment(A59_TYPE)
        }

        A75Img.setOnClickListener {
            addPACPairingFragment(A75_TYPE)
        }


    }

    override fun getFragmentTitle(): String {
        return Atlantic.APP_RESOURCES.getString(R.string.select_control_box_title)
    }

    /**
     * Reads mDeviceType, which depends on onActivityCreated having set it; the click listeners
     * that call this are only registered after that assignment.
     */
    private fun addPACPairingFragment(type: String){
        val pacPairingFragment = PACPairingFragment()
        pacPairingFragment.setDeviceType(mDeviceType)
        val bundle = Bundle()
        bundle.putString(TYPE, type)
        pacPairingFragment.arguments = bundle
        // Fails with ClassCastException if the host is not a DefaultActivity.
        val defaultActivity = activity as DefaultActivity
        defaultActivity.addFragment(pacPairingFragment, PACPairingFragment.TAG)
    }

    override fun getFragmentTag(): String {
        return TAG
    }
}
