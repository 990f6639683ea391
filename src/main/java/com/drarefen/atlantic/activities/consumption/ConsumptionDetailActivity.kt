/*
 * Shows consumption data with a toggle between a bar chart and a pie chart. onCreate sets the
 * consumption layout, shows one lazily made detail fragment, selects the initial chart and wires
 * the two toggle icons. initGraphTypes restyles both icons and tells the fragment which chart to
 * show, skipping repeat selections.
 */
package com.drarefen.atlantic.activities.consumption

import android.os.Bundle

import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment

import com.drarefen.atlantic.Atlantic
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.extensions.initWithIcon
import com.drarefen.atlantic.fragments.consumption.BaseConsumptionDetailFragment
import com.drarefen.atlantic.fragments.consumption.ConsumptionDetailFragment

/**
 * Activity to display consumption data
 */
class ConsumptionDetailActivity : DefaultActivity() {

    companion object {
        /**
         * The screen opens with position 1, which matches the pie icon in initGraphTypes.
         */
        const val INITIAL_GRAPH_TYPE_POSITION = 1
    }

    /**
     * The fragment containing all tabs and charts
     */
    private val fragment : ConsumptionDetailFragment by lazy {
        ConsumptionDetailFragment()
    }

    /**
     * The value -1 matches no position, so the first call to initGraphTypes always goes through.
     */
    private var selectedGraphType: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_conso)
        initToolbar(activityTitle)

        replaceFragment(getFragment(intent.extras))
        initGraphTypes(INITIAL_GRAPH_TYPE_POSITION)
        findViewById<AppCompatImageView>(R.id.toggle_barchart)?.setOnClickListener {
            initGraphTypes(0)
        }
        findViewById<AppCompatImageView>(R.id.toggle_pie)?.setOnClickListener {
            initGraphTypes(1)
        }
    }

    /**
     * Toggle graph type (Bar chart or Pie chart)
     *
     * @param position [Int]
     */
    private fun initGraphTypes(position: Int) {
        // Tapping the icon that is already selected does nothing. For example, tapping the pie
        // toggle at start, with 1 already selected, returns before any restyle or fragment call.
        if(position == selectedGraphType) return
        selectedGraphType = position

        findViewById<AppCompatImageView>(R.id.toggle_barchart)?.initWithIcon(
            BaseConsumptionDetailFragment.GraphType.BarChart.icon,
            R.color.white,
            R.color.secondary_text_color,
            selectedGraphType == 0,
            isLeft = true
        )
        // Unlike the bar chart icon, the pie icon takes the right-hand toggle background (isLeft false).
        findViewById<AppCompatImageView>(R.id.toggle_pie)?.initWithIcon(
            BaseConsumptionDetailFragment.GraphType.PieChart.icon,
            R.color.white,
            R.color.secondary_text_color,
            selectedGraphType == 1,
            isLeft = false
        )

        // The fragment gets the raw position: 0 for the bar chart and 1 for the pie chart.
        fragment.setSelectedGraphPosition(position)
    }

    override fun getFragment(bundle: Bundle?): Fragment {
        // Returns the same lazy instance every time and ignores the bundle, so the shown fragment
        // is the one initGraphTypes updates.
        return fragment
    }

    override fun getActivityTitle(): String {
        return Atlantic.APP_RESOURCES.getString(R.string.consumption)
    }

    override fun getFragmentTag(): String {
        return "BarChartFragment"
    }
}
