/*
 * Builds the consumption home screen as a list of tiles from ConsoHomeAdapter, laid out in one
 * column on a landscape tablet and two columns otherwise. onCreateView inflates the layout and
 * keeps the RecyclerView, and onActivityCreated later fills it, so the lateinit fields depend on
 * that call order. Tapping the consumption tile logs an event, pops two tariff fragments and opens
 * ConsumptionDetailActivity. Tapping the tariff tile picks the first energy type that has
 * consumption and navigates to its tariff.
 */
package com.drarefen.atlantic.fragments.consumption

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.drarefen.atlantic.Atlantic
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.activities.consumption.ConsumptionDetailActivity
import com.drarefen.atlantic.adapters.ConsoHomeAdapter
import com.drarefen.atlantic.fragments.DefaultFragment
import com.drarefen.atlantic.helpers.conso.TariffHelper
import com.drarefen.atlantic.managers.AnalyticsManager
import com.drarefen.atlantic.middleware.manager.ConsoSoapManager
import com.drarefen.atlantic.middleware.model.output.ConsumptionType
import com.drarefen.atlantic.models.AnalyticsEvent

class ConsumptionFragment : DefaultFragment() {
    private lateinit var mAdapter: ConsoHomeAdapter
    private lateinit var mRecyclerView: RecyclerView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_consumption, container, false)!!

        if (Atlantic.isTablet()) {
            // GONE also removes the toolbar's space from the layout on tablets, not just its
            // drawing.
            rootView.findViewById<View>(R.id.toolbar).visibility = View.GONE
        }
        mRecyclerView = rootView.findViewById(R.id.recyclerView)

        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // With no context, neither the layout manager nor the adapter is set, so the list stays
        // empty.
        context?.also { context ->
            val layoutManager = if (Atlantic.isTablet()) {
                // tablet in landscape: 1 column
                // otherwise: 2 columns
                if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                } else {
                    GridLayoutManager(context, 2)
                }
            } else {
                GridLayoutManager(context, 2)
            }

            mRecyclerView.layoutManager = layoutManager
            mAdapter = ConsoHomeAdapter(context, object : ConsoHomeAdapter.Listener {
                override fun onConsoHomeItemClick(item: ConsoHomeAdapter.ConsoHomeItem) {
                    when(item) {
                        ConsoHomeAdapter.ConsoHomeItem.CONSO -> {
                            AnalyticsManager.getInstance().logEvent(AnalyticsEvent.CONSO_VIEW)
                            (activity as DefaultActivity).apply {
                                // Before the detail screen opens, TariffSelectionFragment is
                                // popped first. Then either the off-peak summary or the base
                                // tariff fragment is popped, depending on whether active off-peak
                                // pricing is found.
                                popFragment("TariffSelectionFragment")
                                popFragment(if (TariffHelper.hasOffPeakHoursPricing(consumptionType = null, checkActive = true)) {
                                    "OffPeakHoursSummary"
                                } else {
                                    "TariffBaseFragment"
                                })
                                startActivity(Intent(activity, ConsumptionDetailActivity::class.java))
                            }
                        }
                        ConsoHomeAdapter.ConsoHomeItem.TARIFF -> {
                            val type = getDefaultConsumption()
                            if (type == ConsumptionType.Undefined) {
                                return
                            }
                            // The tariff view is logged only after a consumption type has been
                            // chosen.
                            AnalyticsManager.getInstance().logEvent(AnalyticsEvent.TARIFS_VIEW)
                            TariffHelper.navigateToTariff(
                                activity as DefaultActivity, type, false
                            )
                        }
                        else -> {
                        }
                    }
                }
            })
            mRecyclerView.adapter = mAdapter
        }
    }

    /**
     * Checks Electricity, Gas and then Oil, and returns the first one that has consumption. For
     * example, with only Gas and Oil data it returns Gas, and with none it falls back to
     * Electricity.
     */
    private fun getDefaultConsumption(): ConsumptionType {
        val result = listOf(
            ConsumptionType.Electricity,
            ConsumptionType.Gas,
            ConsumptionType.Oil
        ).firstOrNull { type -> ConsoSoapManager.hasConso(type) }
        return result ?: ConsumptionType.Electricity
    }

    companion object {
        const val TAG = "ConsumptionFragment"
    }
}
