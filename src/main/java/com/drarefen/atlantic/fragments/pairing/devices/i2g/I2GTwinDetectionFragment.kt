/*
 * Reports how many devices were detected, using the "deviceUrls" list from the arguments, and on
 * OK hands off to place assignment. The count fills a named placeholder in a string resource. The
 * OK tap finishes the host activity. If EPPlacesManager has no places, it then opens the
 * place-type list with only the device count. Otherwise it opens place selection with the full URL
 * list. Both routes forward the i2g sub-type and block going back.
 */
package com.drarefen.atlantic.fragments.pairing.devices.i2g

import android.content.Intent
import android.os.Bundle
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.activities.pairing.place.PlaceTypeListActivity
import com.drarefen.atlantic.activities.pairing.place.SelectPlaceActivity
import com.drarefen.atlantic.fragments.DefaultFragment
import com.drarefen.atlantic.models.DeviceType
import com.drarefen.atlantic.models.I2GSubType
import com.drarefen.atlantic.utils.StringUtils
import com.drarefen.epos.manager.EPPlacesManager

/**
 * Displays explanation of bug twin
 */
class I2GTwinDetectionFragment : DefaultFragment() {

    companion object {
        const val TAG: String = "I2GTwinDetection"
    }

    /**
     * Both views are bound in onCreateView and used in onActivityCreated.
     */
    private lateinit var okBtn: Button
    private lateinit var descriptionTxt: TextView

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_i2g_twin_detection, container, false)

        okBtn = rootView.findViewById(R.id.ok_button)
        descriptionTxt = rootView.findViewById(R.id.description_textView)

        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val args = arguments
        // Missing arguments or a missing list fall back to an empty list, so the text shows a
        // count of 0.
        val deviceUrlList = args?.getStringArrayList("deviceUrls") ?: emptyList()
        // The "count" placeholder takes the list size as text; for example, three URLs give "3".
        descriptionTxt.text = StringUtils.formatString(
                R.string.twin_detection_description,
                Pair("count", "${deviceUrlList.size}")
        )

        okBtn.setOnClickListener {
            val activity = activity as? DefaultActivity
            activity?.let {
                // The host is finished first, so this screen is not left behind the next one; the
                // following startActivity still runs from the finishing activity.
                it.finish()
                // The branch is chosen at tap time: an empty place list leads to creating a place
                // type, and any existing place leads to choosing one.
                if (EPPlacesManager.getInstance().allPlaces.isEmpty()) {
                    val intent = Intent(context, PlaceTypeListActivity::class.java)
                    intent.putExtra("deviceType", DeviceType.I2G)
                    intent.putExtra("canGoBack", false) // In this case, this page can't back
                    intent.putExtra("isPairing", true)
                    // This route receives only the number of devices, not their URLs.
                    intent.putExtra("count", deviceUrlList.size)
                    // Arguments are read again at tap time; a value of the wrong type makes the
                    // cast throw ClassCastException.
                    intent.putExtra("i2gSubType", arguments?.get("i2gSubType") as I2GSubType?)
                    it.startActivity(intent)
                } else {
                    // This branch uses requireContext, which throws if the fragment is detached,
                    // whereas the other branch passes the nullable context.
                    val intent = Intent(requireContext(), SelectPlaceActivity::class.java)
                    intent.putExtra("deviceType", DeviceType.I2G)
                    intent.putExtra("canGoBack", false) // In this case, this page can't back
                    // The list is copied because putStringArrayListExtra requires an ArrayList,
                    // and deviceUrlList is typed as List.
                    intent.putStringArrayListExtra("deviceUrls", ArrayList(deviceUrlList))
                    intent.putExtra("i2gSubType", arguments?.get("i2gSubType") as I2GSubType?)
                    it.startActivity(intent)
                }
            }
        }
    }

    override fun getFragmentTitle(): String {
        return getString(R.string.twin_detection_title)
    }

}
