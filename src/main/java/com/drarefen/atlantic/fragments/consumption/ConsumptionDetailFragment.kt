/*
 * Shows one consumption graph at a time in a child container and lets the shown graph ask to
 * switch it. The selected position is restored from the saved bundle, or set to 1 when there is
 * none. setSelectedGraphPosition then logs an analytics event and swaps in a BarChartFragment for
 * 0, or a PieChartFragment for any other value.
 */
package com.drarefen.atlantic.fragments.consumption

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.drarefen.atlantic.R
import com.drarefen.atlantic.fragments.DefaultFragment
import com.drarefen.atlantic.managers.AnalyticsManager
import com.drarefen.atlantic.models.AnalyticsEvent

class ConsumptionDetailFragment : DefaultFragment() {

    interface ConsoNavigationCallback {
        fun onGraphSelected(position: Int)
    }

    /**
     * Starts at -1 so that the first selection of 0 or 1 is not skipped as a repeat.
     */
    private var currentPosition: Int = -1
    /**
     * Handed to each new chart so it can switch graphs back through this fragment's
     * setSelectedGraphPosition.
     */
    private val navigationCallback = object : ConsoNavigationCallback {
        override fun onGraphSelected(position: Int) {
            setSelectedGraphPosition(position)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_detail_consumption, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val position = savedInstanceState?.getInt("position") ?: 1
        setSelectedGraphPosition(position)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("position", currentPosition)
        super.onSaveInstanceState(outState)
    }

    fun setSelectedGraphPosition(position: Int) {
        // Reselecting the position already shown returns before logging, so it neither counts an
        // event nor rebuilds the chart.
        if (!isAdded || currentPosition == position) {
            return
        }
        val eventName = if (position == 0) AnalyticsEvent.CONSO_VIEW_HIST else AnalyticsEvent.CONSO_VIEW_ANNEAU
        AnalyticsManager.getInstance().logEvent(eventName)
        currentPosition = position

        val fragment = if (position == 0) BarChartFragment() else PieChartFragment()
        fragment.setNavigationCallback(navigationCallback)
        val transaction = childFragmentManager.beginTransaction()
        transaction.replace(R.id.container, fragment)
            .commit()
    }
}
