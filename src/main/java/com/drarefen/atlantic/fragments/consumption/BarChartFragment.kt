/*
 * Draws consumption history as a bar chart, either one total-cost bar per period or one stacked
 * bar per period split by tariff, with a legend list beside it. Results reach onDataLoaded and are
 * cached in currentData. updateData then routes on the consumption type to setDataByDate or
 * setDataByTariff, which build BarEntry lists with x = 0..n-1 and pass them to setData along with
 * the matching timestamps. setData takes its bar colours from the legend adapter, so each builder
 * must settle the adapter's contents before calling it. DayAxisValueFormatter turns a bar index
 * back into a date label, and CustomXAxisRenderer draws that label on two lines.
 */
package com.drarefen.atlantic.fragments.consumption

import android.content.Context
import android.content.res.Configuration
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.renderer.XAxisRenderer
import com.github.mikephil.charting.utils.MPPointF
import com.github.mikephil.charting.utils.Transformer
import com.github.mikephil.charting.utils.Utils
import com.github.mikephil.charting.utils.ViewPortHandler
import com.drarefen.atlantic.Atlantic
import com.drarefen.atlantic.R
import com.drarefen.atlantic.adapters.ConsoLegendAdapter
import com.drarefen.atlantic.extensions.dp2px
import com.drarefen.atlantic.helpers.ConsoHelper
import com.drarefen.atlantic.helpers.SnackBarHelper
import com.drarefen.atlantic.helpers.conso.TariffHelper
import com.drarefen.atlantic.managers.AnalyticsManager
import com.drarefen.atlantic.middleware.manager.ConsoSoapManager
import com.drarefen.atlantic.middleware.model.ConsoFrequency
import com.drarefen.atlantic.middleware.model.MiddlewareError
import com.drarefen.atlantic.middleware.model.output.GetConsumptionsOutput
import com.drarefen.atlantic.models.AnalyticsEvent
import com.drarefen.atlantic.models.conso.BarchartValueFormatter
import com.drarefen.atlantic.models.conso.ConsoDetails
import com.drarefen.atlantic.models.conso.ConsoEntry
import com.drarefen.atlantic.models.conso.StackedValueFormatter
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.math.roundToInt

class BarChartFragment : BaseConsumptionDetailFragment() {

    companion object {
        const val TAG = "BarChartFragment"
    }

    /*****************************
     * ATTRIBUTES
     ***************************/

    private lateinit var barchart: BarChart
    private lateinit var recyclerView: RecyclerView
    /**
     * Last non-null result, kept so that switching between total and tariff views can rebuild the
     * chart without loading again.
     */
    private var currentData: GetConsumptionsOutput? = null
    override var currentConsoType: ConsoType = ConsoType.Total
    override var currentGraph: GraphType = GraphType.BarChart
    override var graphTypePosition = 0
    /**
     * Shared by the legend RecyclerView and setData, which reads its legends to pick stack
     * colours.
     */
    private val legendAdapter = ConsoLegendAdapter(arrayListOf())
    private var changedFrequency = false
    /**
     * Becomes true after the first setData, so only the first draw is animated.
     */
    private var isGraphInit = false


    /*****************************
     * FRAGMENT LIFECYCLE
     ***************************/

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val v = inflater.inflate(R.layout.fragment_barchart, container, false)
        initViews(v)
        barchart = v.findViewById(R.id.barchart)
        togglesConsoType[0] = v.findViewById(R.id.toggle_total)
        togglesConsoType[1] = v.findViewById(R.id.toggle_rate)
        recyclerView = v.findViewById(R.id.recyclerView)
        return v
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Starts from the frequency cached by ConsoSoapManager, and this call also triggers
        // loadData for it.
        updateSelectedFrequency(ConsoSoapManager.cachedFrequency)
        togglesPeriod.forEachIndexed { index, toggleButton ->
            toggleButton?.setOnClickListener {
                // The toggle index is used directly as the ConsoFrequency ordinal, so
                // togglesPeriod must be in the same order as the enum.
                updateSelectedFrequency(ConsoFrequency.values()[index])
            }
        }
        recyclerView.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        recyclerView.adapter = legendAdapter
        initBarChart()
    }

    override fun onResume() {
        super.onResume()
        AnalyticsManager.getInstance().startEventTimer(AnalyticsEvent.CONSO_VIEW_HIST_DURATION)
    }

    override fun onPause() {
        super.onPause()
        AnalyticsManager.getInstance().stopEventTimer(AnalyticsEvent.CONSO_VIEW_HIST_DURATION)
    }

    /**
     * On landscape tablets only, tariff mode gives the chart width 0 and weight 0.8 so it shares
     * the row with the legend list, while total mode lets it fill the row.
     */
    private fun updateLegendPosition(consoType: ConsoType) {
        if (Atlantic.isTablet()) {
            val orientation = resources.configuration.orientation
            if (orientation == Configuration.ORIENTATION_LANDSCAPE && view != null) {
                val isTariff = consoType == ConsoType.Tariff
                barchart.layoutParams =
                    LinearLayout.LayoutParams(if (isTariff) 0 else LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        if (isTariff) 0.8f else 1f)
            }
        }
    }


    /*****************************
     * DATA
     ***************************/

    override fun onDataLoaded(result: GetConsumptionsOutput?) {
        // A null result is ignored, so whatever was drawn before stays on screen.
        if (result != null) {
            currentData = result
            updateData(currentConsoType)
        }
    }

    private fun setDataByDate() {
        legendAdapter.setData(emptyList())
        // mutableMapOf keeps insertion order, so bars follow the first appearance of each
        // timestamp, and costs from different consumptions with the same timestamp add up (3 and 2
        // at the same timestamp give one bar of 5).
        val dataByDate = mutableMapOf<Long?, Float>()
        currentData?.consumptions?.forEach { consumption ->
            consumption.periodicities?.forEach { periodicity ->
                val cost = periodicity.details?.map { it.cost }?.sum() ?: 0f
                dataByDate[periodicity.timestamp] = (dataByDate[periodicity.timestamp] ?: 0f) + cost
            }
        }
        val values = arrayListOf<BarEntry>()
        var position = 0
        // x is the bar's index, not its timestamp, and DayAxisValueFormatter maps it back through
        // dataByDate.keys, which iterate in this same order.
        dataByDate.forEach { value ->
            values.add(
                BarEntry(position.toFloat(),
                    floatArrayOf(value.value))
            )
            position++
        }
        // setData reads the last entry, so it is skipped when there are no bars, and the chart
        // keeps its previous content.
        if (values.isNotEmpty()) {
            setData(values, dataByDate.keys.toList())
        }
    }

    private fun setDataByTariff() {
        // Maps each timestamp to that period's entries keyed by tariff; its keys become the x-axis
        // dates.
        val dataByDate = getDataByTariff(currentData)
        val values = arrayListOf<BarEntry>()
        val legends = arrayListOf<ConsoDetails>()
        val allLegends = mutableMapOf<String, ConsoDetails>()

        // Retrieve all data by type available and generate a separate entry for each data
        val listMaps = mutableListOf<Map<String, ConsoEntry>>()
        dataByDate.values.forEach {
            listMaps.add(it)
        }
        val listKeys = mutableListOf<Set<String>>()
        listMaps.forEach {
            listKeys.add(it.keys)
        }
        var allKeys = mutableListOf<String>()
        listKeys.forEach {
            allKeys.addAll(it)
        }
        // The sorted, distinct keys of all periods fix the stack slot order; every bar gets one
        // slot per key, filled with zero by default.
        allKeys = allKeys.distinct().sorted().toMutableList()
        var totalCost = 0f
        dataByDate.values.forEachIndexed { dataCount, v ->
            var valuesByEntry: MutableList<Float> = mutableListOf()
            allKeys.forEach { _ ->
                valuesByEntry.add(0f)
            }
            v.keys.forEach { key ->
                v[key]?.let { value ->
                    val index =
                        allKeys.indexOf(getString(TariffHelper.getStringKeyFromValue(value.type, value.name)))
                    if (index != -1) {
                        valuesByEntry[index] = value.cost
                    }
                    // Legend rows add up consumed and cost across all periods; percentage holds
                    // the cost sum (NaN costs excluded) until it is divided by totalCost below.
                    if (allLegends.keys.contains(key)) {
                        val c = allLegends[key]
                        c!!.consumed = c.consumed + value.consumed
                        c.cost = c.cost + value.cost
                        if (!value.cost.isNaN()) {
                            c.percentage = c.percentage + value.cost
                        }
                    } else {
                        allLegends[key] = ConsoDetails((key to ConsoSoapManager.getColorForType(value.type, value.name)),
                            value.cost,
                            value.cost,
                            value.consumed,
                            value.type)
                    }
                    // NaN costs are kept out of the total so that one bad value does not turn
                    // every percentage into NaN.
                    if (!value.cost.isNaN()) {
                        totalCost += value.cost
                    }
                }
            }
            values.add(BarEntry(dataCount.toFloat(), valuesByEntry.toFloatArray()))
        }
        // Turns summed cost into a share, e.g. tariffs costing 30 and 10 give totalCost 40 and
        // shares 0.75 and 0.25.
        allLegends.values.forEach { element ->
            element.percentage = (element.percentage / totalCost)
            legends.add(element)
        }
        if (values.isNotEmpty()) {
            // The adapter is filled before setData because setData reads its colours; sorting by
            // name puts the colours in the same order as the sorted allKeys slots, since both come
            // from the same keys.
            legendAdapter.setData(
                legends.sortedBy {
                    it.name.first
                }
            )
            setData(values, dataByDate.keys.toList())
        }
    }

    override fun onDataError(error: MiddlewareError?) {
        // The error snackbar is anchored on the chart view.
        SnackBarHelper.showErrorSnackBar(barchart, error)
    }


    /*****************************
     * CHART
     ***************************/

    private fun initBarChart() {
        barchart.setDrawBarShadow(false)
        barchart.isClickable = false
        barchart.setHighlightPerTapEnabled(false)

        barchart.setDrawValueAboveBar(true)
        barchart.setFitBars(true)
        barchart.description.isEnabled = false

        // avoid empty message on "no data" screen case
        barchart.setNoDataText("")

        // disable zoom gestures
        barchart.setPinchZoom(false)

        barchart.setDoubleTapToZoomEnabled(false)
        barchart.setDrawGridBackground(false)


        // hide y axes
        barchart.axisLeft.isEnabled = false
        barchart.axisRight.isEnabled = false

        // x axis
        barchart.xAxis.setDrawAxisLine(false)
        barchart.xAxis.setDrawGridLines(false)
        barchart.xAxis.position = XAxis.XAxisPosition.BOTTOM

        // custom x axis renderer
        barchart.xAxisRenderer =
            CustomXAxisRenderer(requireContext(),
                barchart.viewPortHandler,
                barchart.xAxis,
                barchart.getTransformer(YAxis.AxisDependency.LEFT))

        // add space for x axis labels
        barchart.setViewPortOffsets(0f,
            0f,
            0f,
            requireContext().dp2px(30f).toFloat())

        // hide legend
        barchart.legend.isEnabled = false
    }

    private fun updateData(consoType: ConsoType) {
        // The legend list is shown only for the tariff breakdown.
        recyclerView.visibility = if (consoType == ConsoType.Tariff) View.VISIBLE else View.GONE
        updateLegendPosition(consoType)
        // Other consumption types change nothing, so the chart keeps its previous data.
        when (consoType) {
            ConsoType.Total -> setDataByDate()
            ConsoType.Tariff -> setDataByTariff()
            else -> {
            }
        }
    }

    private fun setData(values: List<BarEntry>, dataByDate: List<Long?>) {
        barchart.clear()

        // set X axis
        val xAxisFormatter = DayAxisValueFormatter(dataByDate, selectedFrequency)
        barchart.xAxis.let { xAxis ->
            xAxis.position = XAxis.XAxisPosition.BOTTOM
            xAxis.setDrawGridLines(false)
            xAxis.granularity = 1f
            // With granularity 1 and one label per bar, every bar index gets its own date label.
            xAxis.labelCount = values.size
            xAxis.setCenterAxisLabels(false)
            xAxis.textSize = requireContext().dp2px(if (Atlantic.isTablet()) 10f else 5.5f).toFloat()
            xAxis.textColor = ContextCompat.getColor(requireContext(), R.color.gray)
            xAxis.valueFormatter = xAxisFormatter
        }

        val set1 = BarDataSet(values, "")
        set1.setDrawIcons(false)
        set1.setDrawValues(true)

        // largest number of stacked values in a single bar
        var max = values.maxByOrNull {
            it.yVals.size
        }?.yVals?.size ?: 1
        // Stack slot i takes the colour of legend i; with no legends (total mode) every bar uses
        // the single total colour.
        set1.setColors(
            if (legendAdapter.legends.isNotEmpty()) {
                legendAdapter.legends.map { legend ->
                    ContextCompat.getColor(requireContext(), legend.name.second)
                }
            } else {
                listOf(ContextCompat.getColor(requireContext(), R.color.conso_color_total))
            }
        )

        val dataSets = ArrayList<IBarDataSet>()
        dataSets.add(set1)
        val data = BarData(dataSets)

        data.setValueTextSize(13f)
        data.valueFormatter = if (max > 1) {
            StackedValueFormatter(false, ConsoHelper.getCurrencySymbol(), 1)
        } else {
            BarchartValueFormatter()
        }

        with(data) {
            setDrawValues(true)
            barWidth = 0.9f
        }

        barchart.data = data

        // Later updates, such as a type switch or a reload, redraw without animating.
        if (!isGraphInit) {
            barchart.animateY(1000, Easing.EaseInOutSine)
        }

        // set min zoom
        val minScaleX = when (selectedFrequency) {
            ConsoFrequency.Daily, ConsoFrequency.Monthly -> 4.3f
            else -> 1f
        }
        barchart.setScaleMinima(minScaleX, 1f)
        barchart.setVisibleXRangeMinimum(7f)
        // Centres the view on the last bar; callers only get here with a non-empty list.
        with(values[values.size - 1]) {
            barchart.centerViewTo(x, y, YAxis.AxisDependency.LEFT)
        }
        changedFrequency = false
        isGraphInit = true
        barchart.invalidate()
    }

    override fun updateSelectedConsoType(position: Int) {
        // The chart is rebuilt only for a real change to total or tariff, and this happens before
        // the base class handles the position.
        getConsoTypeFromPosition(position).let { newConsoType ->
            if (newConsoType != currentConsoType) {
                when (newConsoType) {
                    ConsoType.Tariff, ConsoType.Total -> updateData(newConsoType)
                    else -> {
                    }
                }
            }
        }
        super.updateSelectedConsoType(position)
    }

    override fun updateSelectedFrequency(frequency: ConsoFrequency) {
        super.updateSelectedFrequency(frequency)
        changedFrequency = selectedFrequency != frequency
        // Data is reloaded on every call, even when the same frequency is selected again.
        loadData(frequency = frequency)
    }


    /*****************************
     * INNER CLASS
     ***************************/

    class DayAxisValueFormatter(
        private val xData: List<Long?>,
        private val frequency: ConsoFrequency
    ) : ValueFormatter() {

        /**
         * The value is a bar index: xData holds timestamps in seconds, so index 2 gives xData[2] *
         * 1000 milliseconds. A missing index, a null timestamp or any other error gives an empty
         * label.
         */
        override fun getAxisLabel(value: Float, axis: AxisBase?): String {
            return try {
                val date = xData[value.toInt()]!! * 1000
                val dateStringFormat = when (frequency) {
                    // Daily and monthly patterns contain a newline that CustomXAxisRenderer splits
                    // into two lines, and the whole label is upper-cased in the default locale.
                    ConsoFrequency.Daily -> "EEE\nd"
                    ConsoFrequency.Monthly -> "MMM\nyyyy"
                    ConsoFrequency.Yearly -> "yyyy"
                    else -> ""
                }
                SimpleDateFormat(dateStringFormat, Locale.getDefault()).format(date).uppercase(Locale.getDefault())
            } catch (e: Exception) {
                ""
            }
        }
    }

    class CustomXAxisRenderer(
        private val context: Context,
        viewPortHandler: ViewPortHandler,
        xAxis: XAxis,
        transformer: Transformer
    ) :
        XAxisRenderer(viewPortHandler, xAxis, transformer) {

        override fun drawLabel(
            c: Canvas,
            formattedLabel: String,
            x: Float,
            y: Float,
            anchor: MPPointF,
            angleDegrees: Float
        ) {
            // Labels are drawn left-aligned from each tick's x position.
            mAxisLabelPaint.textAlign = Paint.Align.LEFT

            val lines = formattedLabel.split("\n")

            // The first line is raised 12dp above the default label y, and the second is drawn one
            // text size below it.
            Utils.drawXAxisValue(c,
                lines[0],
                x,
                y - context.dp2px(12f),
                mAxisLabelPaint,
                anchor,
                angleDegrees)

            if (lines.size > 1) {
                Utils.drawXAxisValue(c,
                    lines[1],
                    x,
                    (y - context.dp2px(12f)) + mAxisLabelPaint.textSize,
                    mAxisLabelPaint,
                    anchor,
                    angleDegrees)
            }
        }
    }
}
