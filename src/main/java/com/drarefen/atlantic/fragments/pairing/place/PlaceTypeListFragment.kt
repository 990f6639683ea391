/*
 * Shows place types in a two-column grid and, on a tap, opens the place detail screen with the
 * tapped type plus pairing context from this fragment's arguments. The arguments are read once in
 * onActivityCreated, and the canGoBack flag read there is what canGoBack() later reports.
 */
package com.drarefen.atlantic.fragments.pairing.place

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.activities.pairing.place.PairingPlaceDetailActivity
import com.drarefen.atlantic.adapters.PlaceTypeAdapter
import com.drarefen.atlantic.fragments.DefaultFragment
import com.drarefen.atlantic.models.DeviceType
import com.drarefen.atlantic.models.I2GSubType
import com.drarefen.atlantic.models.PlaceType

class PlaceTypeListFragment : DefaultFragment() {

    private lateinit var mRecyclerView: RecyclerView

    /**
     * True until onActivityCreated reads the arguments.
     */
    private var canGoBack: Boolean = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_place_type_list, container, false)
        mRecyclerView = v.findViewById(R.id.recyclerView)
        return v
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The elvis fallbacks apply only when arguments is null. A bundle that lacks the boolean
        // keys yields false from getBoolean, so canGoBack then becomes false rather than true.
        canGoBack = arguments?.getBoolean("canGoBack") ?: true
        val isPairing = arguments?.getBoolean("isPairing") ?: false
        // getStringArrayList returns null for a missing key, so an empty list is sent in that
        // case.
        val deviceUrls = arguments?.getStringArrayList("deviceUrls") ?: arrayListOf()
        val deviceType = arguments?.getSerializable("deviceType") as DeviceType?

        mRecyclerView.layoutManager = GridLayoutManager(requireContext(), 2)
        // isPairing, deviceUrls and deviceType are captured once here. i2gSubType is read from
        // arguments again on each click.
        PlaceTypeAdapter(requireContext(), object : PlaceTypeAdapter.Listener {
            override fun onPlaceTypeClick(item: PlaceType) {
                val intent = Intent(requireContext(), PairingPlaceDetailActivity::class.java)
                intent.putExtra("placeType", item)
                intent.putExtra("isPairing", isPairing)
                intent.putStringArrayListExtra("deviceUrls", deviceUrls)
                intent.putExtra("deviceType", deviceType)
                // The cast accepts null, so a missing subtype is put into the intent as null.
                intent.putExtra("i2gSubType", arguments?.get("i2gSubType") as I2GSubType?)
                (activity as DefaultActivity?)!!.startActivity(intent)
            }
        }).also { mRecyclerView.adapter = it }
    }

    override fun getFragmentTitle(): String {
        return getString(R.string.place_type)
    }

    override fun shouldShowPairingWarning(): Boolean {
        return false
    }

    override fun canGoBack(): Boolean {
        return canGoBack
    }

    companion object {
        const val TAG = "PlaceTypeList"
    }
}
