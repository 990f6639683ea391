/*
 * Shows energy consumption for a chosen date range as a ring chart, with a legend list and the
 * total cost and kWh in the centre of the ring. onActivityCreated takes the range from
 * ConsoSoapManager's cached calendars, or else uses the last seven days. updateInputs then writes
 * both dates into the input fields and passes second-based timestamps to loadData at daily
 * frequency. The result given to onDataLoaded is kept in currentData and drawn either by tariff or
 * by place, and switching the conso type redraws from that kept result. Both drawing paths order
 * slices and legends by descending cost, so setData can colour slice i with legend i.
 */
package com.drarefen.atlantic.fragments.consumption

import android.app.DatePickerDialog
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.google.android.material.textfield.TextInputLayout
import com.drarefen.atlantic.Atlantic
import com.drarefen.atlantic.R
import com.drarefen.atlantic.adapters.ConsoLegendAdapter
import com.drarefen.atlantic.devices.AtlanticAtlanticPassAPCBoiler
import com.drarefen.atlantic.devices.AtlanticDomesticHotWaterProduction
import com.drarefen.atlantic.extensions.setTime
import com.drarefen.atlantic.helpers.ConsoHelper
import com.drarefen.atlantic.helpers.SnackBarHelper
import com.drarefen.atlantic.managers.AnalyticsManager
import com.drarefen.atlantic.middleware.manager.ConsoSoapManager
import com.drarefen.atlantic.middleware.model.ConsoFrequency
import com.drarefen.atlantic.middleware.model.MiddlewareError
import com.drarefen.atlantic.middleware.model.output.ConsumptionCategory
import com.drarefen.atlantic.middleware.model.output.ConsumptionDetail
import com.drarefen.atlantic.middleware.model.output.ConsumptionType
import com.drarefen.atlantic.middleware.model.output.GetConsumptionsOutput
import com.drarefen.atlantic.models.AnalyticsEvent
import com.drarefen.atlantic.models.conso.ConsoDetails
import com.drarefen.atlantic.models.conso.ConsoEntry
import com.drarefen.epos.device.Device
import com.drarefen.epos.device.overkiz.AtlanticElectricalHeaterWithAdjustableTemperatureSetpoint
import com.drarefen.epos.device.overkiz.AtlanticElectricalTowelDryer
import com.drarefen.epos.device.overkiz.AtlanticPassAPCBoiler
import com.drarefen.epos.device.overkiz.AtlanticPassAPCHeatPump
import com.drarefen.epos.manager.DeviceManager
import com.drarefen.epos.manager.EPPlacesManager
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class PieChartFragment : BaseConsumptionDetailFragment() {

    companion object {
        const val TAG = "PieChartFragment"
    }

    /**
     * Holds the legend rows, and setData also reads its slice colours from this adapter's legends,
     * so the legend list is handed over before the chart data.
     */
    private var legendAdapter = ConsoLegendAdapter(arrayListOf())
    /**
     * Cleared by the first setData call, so the entry animation plays only on the first fill, even
     * if that fill is empty.
     */
    private var firstTime = true
    override var currentConsoType: ConsoType = ConsoType.Tariff
    override var currentGraph: GraphType = GraphType.PieChart
    /**
     * Last non-null result. It is reused when the conso type toggle changes, without a new
     * request.
     */
    private var currentData: GetConsumptionsOutput? = null


    /**
     * Bound in onCreateView and first used in onActivityCreated.
     */
    private lateinit var pieChart: PieChart
    private lateinit var centerDataTxt: TextView
    private lateinit var recyclerView: RecyclerView
    private lateinit var startInput: TextInputLayout
    private lateinit var endInput: TextInputLayout
    private lateinit var errorCardView: CardView
    private lateinit var errorTxt: TextView

    /**
     * The xor flips the choice: with multiple tariffs 1 xor 1 = 0, which is the rate toggle;
     * without them 0 xor 1 = 1, which is the places toggle.
     */
    override var selectedConsoTypePosition = (if (hasMultipleTariff) 1 else 0) xor 1
    override var graphTypePosition = 1

    /**
     * Both calendars start at the current instant and are reshaped by onActivityCreated or the
     * date picker.
     */
    private val startCalendar: Calendar by lazy { Calendar.getInstance() }
    private val endCalendar: Calendar by lazy { Calendar.getInstance() }
    /**
     * Day/month/year text for the two input fields.
     */
    private val dateFormat: SimpleDateFormat by lazy {
        SimpleDateFormat(
            "dd/MM/yyyy",
            Locale.getDefault()
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.fragment_pie_chart, container, false)

        initViews(root)
        pieChart = root.findViewById(R.id.pieChart)
        recyclerView = root.findViewById(R.id.recyclerView)
        // Index 0 is the rate toggle and index 1 is the places toggle, which matches the values of
        // selectedConsoTypePosition.
        togglesConsoType[0] = root.findViewById(R.id.toggle_rate)
        togglesConsoType[1] = root.findViewById(R.id.toggle_places)
        startInput = root.findViewById(R.id.conso_start_input)
        endInput = root.findViewById(R.id.conso_end_input)
        errorCardView = root.findViewById(R.id.error_cardView)
        errorTxt = root.findViewById(R.id.error_textView)
        centerDataTxt = root.findViewById(R.id.pie_chart_data_textView)
        return root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The shared cached range is reused when both values exist and end is not before start.
        // Otherwise the default is the last seven days.
        if (ConsoSoapManager.cachedStartCalendar != null && ConsoSoapManager.cachedEndCalendar != null &&
            !ConsoSoapManager.cachedEndCalendar!!.before(ConsoSoapManager.cachedStartCalendar)) {
            startCalendar.time = ConsoSoapManager.cachedStartCalendar!!.time
            endCalendar.time = ConsoSoapManager.cachedEndCalendar!!.time
        } else {
            // Sets start to 00:00:00.000 and end to 23:59:00 of today, then moves start back seven
            // days. Opened on the 15th, the range is the 8th at 00:00 to the 15th at 23:59.
            updateCalendars()
            startCalendar.add(Calendar.DATE, -7)
        }

        updateInputs()

        // Without touch focus, a tap does not open the keyboard and goes straight to the click
        // listener, which opens the date dialog.
        startInput.editText?.setFocusableInTouchMode(false)
        endInput.editText?.setFocusableInTouchMode(false)

        startInput.editText?.setOnClickListener { showTimePicker(true) }
        endInput.editText?.setOnClickListener { showTimePicker(false) }

        // Tablets lay the legend out in two columns. Phones use a single list.
        recyclerView.layoutManager = if (Atlantic.isTablet()) {
            GridLayoutManager(recyclerView.context, 2)
        } else {
            LinearLayoutManager(recyclerView.context)
        }

        recyclerView.adapter = legendAdapter

        if (Atlantic.isTablet()) {
            // Runs after onCreateView, so view is set and the root layout can be found.
            updateRecyclerLayoutParams()
        }
        initPieChart()
    }

    override fun onResume() {
        super.onResume()
        // Paired with the stop in onPause, so the timer measures only the time the screen is in
        // the foreground.
        AnalyticsManager.getInstance().startEventTimer(AnalyticsEvent.CONSO_VIEW_ANNEAU_DURATION)
    }

    override fun onPause() {
        super.onPause()
        AnalyticsManager.getInstance().stopEventTimer(AnalyticsEvent.CONSO_VIEW_ANNEAU_DURATION)
    }

    /**
     * Start becomes the first moment of its day and end becomes 23:59:00 of its day, so a one-day
     * range still covers that day. Both calendars are then written back to the shared cache.
     */
    private fun updateCalendars() {
        startCalendar[Calendar.HOUR_OF_DAY] = 0
        startCalendar[Calendar.MINUTE] = 0
        startCalendar[Calendar.SECOND] = 0
        startCalendar[Calendar.MILLISECOND] = 0
        endCalendar[Calendar.HOUR_OF_DAY] = 23
        endCalendar[Calendar.MINUTE] = 59
        endCalendar[Calendar.SECOND] = 0
        endCalendar[Calendar.MILLISECOND] = 0
        ConsoSoapManager.cachedStartCalendar = startCalendar
        ConsoSoapManager.cachedEndCalendar = endCalendar
    }

    private fun updateInputs() {
        // A fresh load hides any earlier range error.
        errorCardView.visibility = View.GONE
        startInput.editText?.setText(dateFormat.format(startCalendar.time))
        endInput.editText?.setText(dateFormat.format(endCalendar.time))

        // The start date's local fields are rebuilt in the end calendar's time zone for the request
        val calendar = Calendar.getInstance()
        // Start and end timestamps are both taken in the device time zone.
        calendar.timeZone = endCalendar.timeZone
        // set() leaves MILLISECOND at the value from getInstance(). The division by 1000 below
        // (startTimestamp) drops those leftover milliseconds.
        calendar.set(
            startCalendar.get(Calendar.YEAR),
            startCalendar.get(Calendar.MONTH),
            startCalendar.get(Calendar.DAY_OF_MONTH),
            startCalendar.get(Calendar.HOUR_OF_DAY),
            startCalendar.get(Calendar.MINUTE),
            startCalendar.get(Calendar.SECOND)
        )

        // Seconds are sent, not milliseconds. For example, 1 700 000 000 123 ms becomes 1 700 000
        // 000.
        val startTimestamp: Long = calendar.timeInMillis / 1000
        val endTimestamp: Long = endCalendar.timeInMillis / 1000

        loadData(startTimestamp, endTimestamp, ConsoFrequency.Daily)
    }

    override fun onDataLoaded(result: GetConsumptionsOutput?) {
        // A null result leaves currentData and the chart as they were. Any other conso type draws
        // nothing.
        if (result != null) {
            currentData = result
            when (currentConsoType) {
                ConsoType.Tariff -> setDataByTariff()
                ConsoType.Place -> setDataByPlace()
                else -> return
            }
        }
    }

    override fun onDataError(error: MiddlewareError?) {
        // The snackbar is anchored to the chart view.
        SnackBarHelper.showErrorSnackBar(pieChart, error)
    }


    private fun setDataByTariff() {
        // Each inner map is keyed by tariff name. The same name can appear in several inner maps
        // and is merged here.
        val data = getDataByTariff(currentData)
        val entries = arrayListOf<PieEntry>()
        val legends = arrayListOf<ConsoDetails>()

        val consoEntries = mutableMapOf<String, ConsoEntry>()

        data.values.forEach { consoData ->
            consoData.entries.forEach { entry ->
                val key = entry.key
                val value = entry.value

                // Later occurrences of a key add their cost and consumption to the entry stored
                // first. For example, two entries for one key with costs 2 and 3 end as a single
                // entry with cost 5.
                if (consoEntries.containsKey(key)) {
                    consoEntries[key]?.addCost(value.cost)
                    consoEntries[key]?.addConsumed(value.consumed)
                } else {
                    consoEntries[key] = value
                }
            }
        }

        var totalConsumed = 0F
        // Orders keys by descending cost, with ties broken alphabetically. The tie-break matters
        // because a sorted map treats keys that compare equal as one key. With cost alone, two
        // tariffs both costing 5 would collapse into one.
        consoEntries.toSortedMap(compareByDescending<String> { key -> consoEntries[key]?.cost ?: 0F }.thenBy { it })
            .forEach { entry ->
                entries.add(PieEntry(entry.value.cost))
                totalConsumed += entry.value.consumed

                if (entry.value.cost != .0F) {
                    legends.add(
                        ConsoDetails(
                            entry.key to ConsoSoapManager.getColorForType(
                                entry.value.type,
                                entry.value.name
                            ),
                            entry.value.cost / consoEntries.map { e -> e.value.cost }.sumNotNan(),
                            cost = entry.value.cost,
                            consumed = entry.value.consumed,
                            type = entry.value.type
                        )
                    )
                }

            }

        if (entries.isNotEmpty()) {
            // The centre cost is the sum of the slice values, which are the tariff costs.
            generateCenterSpannableText(entries.map { e -> e.value }.sum(), totalConsumed)
        } else {
            generateCenterSpannableText(.0F, .0F)
        }

        legendAdapter.setData(legends)
        setData(entries.sortedByDescending { e -> e.value })
    }

    private fun setDataByPlace() {
        // Without data or consumptions the method returns, and the chart and legend keep their
        // previous content.
        val confPeriods = currentData?.consumptions ?: return
        val entries = arrayListOf<PieEntry>()
        val legends = arrayListOf<ConsoDetails>()
        val map = mutableMapOf<String, MutableList<ConsumptionDetail>>()

        confPeriods.forEach { consumption ->

            when (consumption.consumptionType) {
                // Only electricity, oil and gas consumptions are drawn. Devices unknown to
                // DeviceManager are skipped.
                ConsumptionType.Electricity, ConsumptionType.Oil, ConsumptionType.Gas -> {
                    val device = DeviceManager.getInstance().getDeviceByUrl(consumption.deviceURL)
                        ?: return@forEach

                    // The label is the grouping key, so devices that get the same label share one
                    // slice. For example, two heaters in the same place form one slice.
                    val deviceLegendDatas = getLegendDataByPlace(
                        device,
                        consumption.consumptionType,
                        consumption.consumptionCategory
                    )

                    // For DHW, an empty list is created under this label when none exists yet.
                    // Details collected earlier under the same label are kept.
                    if (consumption.consumptionCategory == ConsumptionCategory.DHW && !map.containsKey(deviceLegendDatas)) {
                        map[deviceLegendDatas] = mutableListOf()
                    }
                    consumption.periodicities?.forEach { periodicity ->
                        periodicity.details?.forEach { detail ->
                            if (map.containsKey(deviceLegendDatas)) {
                                // Before a detail is appended, zero-cost details already stored
                                // under the label are dropped, while the new detail is kept
                                // whatever its cost. For example, [a(0), b(3)] plus c(0) gives [b,
                                // c].
                                val details =
                                    map[deviceLegendDatas]?.filterNot { d -> d.cost == 0F }
                                        ?.toMutableList()
                                details?.add(detail)
                                // The map stores only non-null lists, so after containsKey the
                                // filtered list is present.
                                map[deviceLegendDatas] = details!!
                            } else {
                                map[deviceLegendDatas] = mutableListOf(detail)
                            }
                        }
                    }
                }
                else -> return@forEach
            }
        }

        var totalCost = 0F
        var totalConsumed = 0F

        // These totals cover every kept detail across all labels and feed both the centre text and
        // the legend shares.
        map.values.forEach { details ->
            details.forEach { detail ->
                totalCost += detail.cost
                totalConsumed += detail.consumed
            }
        }

        // There is one slice per label, and its value is the summed cost of that label's details.
        map.forEach { details ->
            entries.add(
                PieEntry(
                    details.value.map { it.cost }.sum()
                )
            )

            if (!legends.map { o -> o.name.first }.contains(details.key)) {
                legends.add(
                    ConsoDetails(
                        details.key to -1,
                        details.value.map { it.cost }.sumNotNan()
                            .takeIf { totalCost > .0f }?.div(totalCost) ?: .0f,
                        cost = details.value.map { it.cost }.sumNotNan(),
                        consumed = details.value.map { it.consumed }.sumNotNan(),
                        type = ConsumptionType.Electricity
                    )
                )
            }
        }

        // Colours are given by rank: the largest share gets getColorForPosition(0), the next one
        // position 1, and so on. Sorting the slices the same way keeps the colours aligned by
        // index.
        val consoDetailsList = legends.sortedByDescending { it.percentage }.mapIndexed { i, details ->
            details.copy(
                name = Pair(details.name.first, ConsoSoapManager.getColorForPosition(i))
            )
        }.toMutableList()

        if (entries.isNotEmpty()) {
            generateCenterSpannableText(totalCost, totalConsumed)
        } else {
            generateCenterSpannableText(.0F, .0F)
        }

        legendAdapter.setData(consoDetailsList)
        setData(entries.sortedByDescending { e -> e.value })
    }

    private fun getLegendDataByPlace(
        device: Device,
        type: ConsumptionType,
        category: ConsumptionCategory
    ): String {
        // Returns the text that names a slice and groups consumptions in setDataByPlace.
        return when (device) {
            is AtlanticElectricalHeaterWithAdjustableTemperatureSetpoint, is AtlanticElectricalTowelDryer -> {
                // Heaters and towel dryers are named by their place. Those without a known place
                // all share the empty label.
                EPPlacesManager.getInstance().getPlaceByOID(device.placeOID)?.placeName ?: ""
            }
            is AtlanticDomesticHotWaterProduction -> {
                getString(R.string.atlantic_water_heating)
            }
            is AtlanticPassAPCBoiler, is AtlanticAtlanticPassAPCBoiler -> when (category) {
                ConsumptionCategory.Heating -> getString(R.string.boiler_short_heating)
                ConsumptionCategory.DHW -> getString(R.string.boiler_short_hot_water)
                else -> getString(R.string.atlantic_water_heating)
            }
            is AtlanticPassAPCHeatPump -> when (category) {
                // For hybrid heat pumps the literal ${energy} in the template is replaced by the
                // energy name, or by nothing for other types. Non-hybrid pumps use fixed texts.
                ConsumptionCategory.Heating -> if (device.isHybrid) getString(R.string.heat_pump_short_heating_energy)
                    .replace(
                        "\${energy}", when (type) {
                            ConsumptionType.Electricity -> getString(R.string.energy_consummed_short_electricity)
                            ConsumptionType.Gas -> getString(R.string.energy_consummed_short_gaz)
                            ConsumptionType.Oil -> getString(R.string.energy_consummed_short_oil)
                            else -> ""
                        }
                    ) else getString(R.string.heat_pump_short_heating)
                ConsumptionCategory.Cooling -> if (device.isHybrid) getString(R.string.heat_pump_short_cooling_energy)
                    .replace(
                        "\${energy}", when (type) {
                            ConsumptionType.Electricity -> getString(R.string.energy_consummed_short_electricity)
                            ConsumptionType.Gas -> getString(R.string.energy_consummed_short_gaz)
                            ConsumptionType.Oil -> getString(R.string.energy_consummed_short_oil)
                            else -> ""
                        }
                    ) else getString(R.string.heat_pump_short_cooling)
                ConsumptionCategory.DHW -> if (device.isHybrid) getString(R.string.heat_pump_short_hot_water_energy)
                    .replace(
                        "\${energy}", when (type) {
                            ConsumptionType.Electricity -> getString(R.string.energy_consummed_short_electricity)
                            ConsumptionType.Gas -> getString(R.string.energy_consummed_short_gaz)
                            ConsumptionType.Oil -> getString(R.string.energy_consummed_short_oil)
                            else -> ""
                        }
                    ) else getString(R.string.heat_pump_short_hot_water)
                else -> device.label
            }
            else -> {
                // Other devices, and heat-pump categories not listed, use the device label.
                device.label
            }
        }
    }

    private fun showTimePicker(isStart: Boolean) {
        // The dialog opens on the current date of whichever calendar is being edited.
        val calendar = when (isStart) {
            true -> startCalendar
            false -> endCalendar
        }

        DatePickerDialog(
            requireContext(),
            { _, year, month, dayOfMonth ->
                if (isStart) startCalendar.setTime(year, month, dayOfMonth)
                else endCalendar.setTime(year, month, dayOfMonth)

                // Re-normalises the times to 00:00 and 23:59 and re-caches the range before it is
                // checked. For example, start on the 5th with end on the 5th stays valid, while
                // end on the 5th with start on the 10th shows the error.
                updateCalendars()

                // On an invalid range, the error is shown and the picked dates stay in the
                // calendars, but no data is loaded. The range is only reloaded in the else branch
                // below, and updateInputs hides the error card again.
                when {
                    endCalendar.before(startCalendar) -> {
                        errorCardView.visibility = View.VISIBLE
                        errorTxt.text = getString(R.string.error_end_date_before_start)
                    }
                    startCalendar.after(endCalendar) -> {
                        errorCardView.visibility = View.VISIBLE
                        errorTxt.text = getString(R.string.error_start_date_after_end)
                    }
                    else -> {
                        updateInputs()
                    }
                }

            },
            calendar[Calendar.YEAR],
            calendar[Calendar.MONTH],
            calendar[Calendar.DATE]
        ).show()
    }


    /**
     * On tablets the legend shrinks to its content, sits centred below the chart, and is tied to
     * both parent edges.
     */
    private fun updateRecyclerLayoutParams() {
        recyclerView.layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )
        // If the root layout is not found, only the new size parameters are applied.
        view?.findViewById<ConstraintLayout>(R.id.root_layout)?.let {
            ConstraintSet().apply {
                clone(it)
                connect(R.id.recyclerView, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                connect(R.id.recyclerView, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                connect(R.id.recyclerView, ConstraintSet.TOP, pieChart.id, ConstraintSet.BOTTOM)
                applyTo(it)
            }
        }
    }

    private fun initPieChart() {

        // Slice sizes come from each value's share of the total.
        pieChart.setUsePercentValues(true)

        pieChart.description.isEnabled = false

        // The padding values are left, top, right and bottom.
        pieChart.setExtraOffsets(40f, 10f, 40f, 5f)

        pieChart.setNoDataText("")

        pieChart.isDrawHoleEnabled = true
        pieChart.setHoleColor(Color.WHITE)

        // A hole at 72% of the radius turns the pie into a thin ring, and the centre text view
        // shows inside it.
        pieChart.holeRadius = 72f
        pieChart.transparentCircleRadius = 0f

        pieChart.setDrawCenterText(true)

        pieChart.rotationAngle = 0f
        pieChart.isRotationEnabled = true
        // Highlighting on tap is off, so slices cannot be selected.
        pieChart.isHighlightPerTapEnabled = false

        pieChart.setEntryLabelColor(Color.WHITE)
        pieChart.setEntryLabelTextSize(12f)
        // Slice labels, values and the chart legend are hidden, because the RecyclerView legend
        // replaces them.
        pieChart.setDrawEntryLabels(false)

        pieChart.setDrawMarkers(false)

        pieChart.legend.isEnabled = false
    }

    private fun setData(values: List<PieEntry>) {
        val dataSet = PieDataSet(values, "").apply {

            setDrawIcons(false)
            setDrawValues(false)
            sliceSpace = 0f
            // With no legends the data set keeps its default colours. Otherwise legend i supplies
            // the colour resource for slice i.
            if (legendAdapter.legends.isNotEmpty()) {
                colors = legendAdapter.legends.map { a ->
                    ContextCompat.getColor(requireContext(), a.name.second)
                }
            }
        }

        pieChart.apply {
            data = PieData(dataSet)
            // Clears any highlight left from earlier data, then redraws.
            highlightValues(null)
            invalidate()
            if (firstTime) {
                animateY(1400, Easing.EaseInOutQuad)
            }
            firstTime = false
        }
    }

    private fun generateCenterSpannableText(totalCost: Float, totalConsumed: Float) {
        val currency = ConsoHelper.getCurrencySymbol()
        val costStr = ConsoHelper.format(totalCost)
        val consoStr = ConsoHelper.format(totalConsumed)

        // The text has the form "cost symbol", a blank line, then "consumed kWh".
        val s = SpannableString("$costStr $currency\n\n$consoStr kWh")
        // The large span covers the cost, the space and the symbol. With a 5-character cost and a
        // 1-character symbol, indices 0 to 6 are enlarged 1.7 times (the end index 7 is
        // exclusive).
        s.setSpan(RelativeSizeSpan(1.7f), 0, costStr.length + 1 + currency.length, 0)
        s.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.secondary_text_color
                )
            ), 0, s.length, 0
        )
        // Everything after the cost part, including the newlines, is shown at 1.2 times size.
        s.setSpan(RelativeSizeSpan(1.2f), costStr.length + 1 + currency.length, s.length, 0)

        centerDataTxt.text = s
    }


    override fun updateSelectedConsoType(position: Int) {
        super.updateSelectedConsoType(position)

        // Redraws from currentData only, without loading again.
        when (currentConsoType) {
            ConsoType.Tariff -> setDataByTariff()
            ConsoType.Place -> setDataByPlace()
            else -> Unit
        }
    }

    /**
     * Sums the values while skipping NaN, so one NaN cost does not turn every share into NaN. For
     * example, [2, NaN, 3] gives 5, and an empty list gives 0.
     */
    private fun Iterable<Float>.sumNotNan(): Float {
        var sum = .0f
        for (element in this) {
            if (!element.isNaN()) sum += element
        }
        return sum
    }
}
