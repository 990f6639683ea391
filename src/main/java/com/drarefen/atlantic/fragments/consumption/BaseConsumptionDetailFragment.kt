/*
 * Base screen for consumption details that keeps the graph-type icons, consumption-type toggles
 * and period toggles in step with the data being shown. loadData asks ConsoSoapManager for
 * consumptions and passes the answer to the subclass through onDataLoaded or onDataError.
 * getDataByTariff then turns that answer into sums per timestamp and tariff label. The isLoading
 * flag is shared by all three selectors: while a request runs, they ignore clicks. initViews must
 * run before showProgress, because it is the only place progressLayout gets assigned.
 */
package com.drarefen.atlantic.fragments.consumption

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.FrameLayout
import android.widget.ToggleButton
import androidx.appcompat.widget.AppCompatImageView
import com.drarefen.atlantic.Atlantic
import com.drarefen.atlantic.R
import com.drarefen.atlantic.extensions.fadeIn
import com.drarefen.atlantic.extensions.fadeOut
import com.drarefen.atlantic.extensions.initWithIcon
import com.drarefen.atlantic.fragments.DefaultFragment
import com.drarefen.atlantic.helpers.conso.TariffHelper
import com.drarefen.atlantic.managers.AnalyticsManager
import com.drarefen.atlantic.middleware.SoapCallback
import com.drarefen.atlantic.middleware.manager.ConsoSoapManager
import com.drarefen.atlantic.middleware.manager.MiddlewareHelper
import com.drarefen.atlantic.middleware.model.ConsoFrequency
import com.drarefen.atlantic.middleware.model.MiddlewareError
import com.drarefen.atlantic.middleware.model.output.ConsumptionCategory
import com.drarefen.atlantic.middleware.model.output.ConsumptionType
import com.drarefen.atlantic.middleware.model.output.GetConsumptionsOutput
import com.drarefen.atlantic.models.AnalyticsEvent
import com.drarefen.atlantic.models.conso.ConsoEntry

abstract class BaseConsumptionDetailFragment : DefaultFragment() {

    /**
     * Each graph type carries its drawable, and its ordinal is the index used by
     * imageViewsGraphType and selectedGraphType.
     */
    enum class GraphType(val icon: Int) {
        BarChart(R.drawable.ic_barchart),
        PieChart(R.drawable.ic_pie)
    }

    enum class ConsoType {
        Tariff, Place, Total
    }

    /**
     * Set and cleared only through showProgress; while it is true, the graph-type,
     * consumption-type and frequency handlers do nothing.
     */
    private var isLoading = false

    private var navigationCallback: ConsumptionDetailFragment.ConsoNavigationCallback? = null

    private lateinit var progressLayout: FrameLayout

    protected var togglesPeriod = arrayOfNulls<ToggleButton>(3)

    private var imageViewsGraphType = arrayOfNulls<AppCompatImageView>(2)

    /**
     * initViews does not fill these slots, so each stays null unless set elsewhere; null slots are
     * skipped by the safe calls below.
     */
    protected var togglesConsoType = arrayOfNulls<ToggleButton>(2)

    protected val hasMultipleTariff
        get() = TariffHelper.hasMultipleTariff(true)

    abstract var graphTypePosition : Int

    open var selectedConsoTypePosition = 0

    var selectedFrequency = ConsoFrequency.Undefined

    /**
     * Starts at -1, which matches no position, so the first real selection always gets through the
     * equality check in initGraphTypesToggles.
     */
    private var selectedGraphType = -1

    abstract var currentGraph: GraphType

    abstract var currentConsoType: ConsoType

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The graph type is applied before the consumption type because getConsoTypeFromPosition
        // reads currentGraph.
        initGraphTypesToggles(graphTypePosition)
        imageViewsGraphType.forEachIndexed { index, appCompatImageView ->
            appCompatImageView?.setOnClickListener { initGraphTypesToggles(index) }
        }
        updateSelectedConsoType(selectedConsoTypePosition)
        togglesConsoType.forEachIndexed { index, _ ->
            togglesConsoType[index]?.setOnClickListener { updateSelectedConsoType(index) }
        }
        // Both consumption-type toggles are hidden, but keep their space, unless more than one
        // tariff exists.
        togglesConsoType[0]?.visibility = if (hasMultipleTariff) View.VISIBLE else View.INVISIBLE
        togglesConsoType[1]?.visibility = if (hasMultipleTariff) View.VISIBLE else View.INVISIBLE
    }

    fun setNavigationCallback(navigationCallback: ConsumptionDetailFragment.ConsoNavigationCallback) {
        this.navigationCallback = navigationCallback
    }

    protected fun initViews(v: View) {
        progressLayout = v.findViewById(R.id.loading_layout)
        imageViewsGraphType[0] = v.findViewById(R.id.toggle_barchart)
        imageViewsGraphType[1] = v.findViewById(R.id.toggle_pie)
        togglesPeriod[0] = v.findViewById(R.id.toggle_day)
        togglesPeriod[1] = v.findViewById(R.id.toggle_month)
        togglesPeriod[2] = v.findViewById(R.id.toggle_year)

        // The chart menu is shown only on tablets, the same case in which initGraphTypesToggles
        // acts at all.
        v.findViewById<View>(R.id.menu_conso_chart)?.visibility =
            if (!Atlantic.isTablet()) View.GONE else View.VISIBLE
    }

    protected fun showProgress(show: Boolean) {
        isLoading = show
        if (show) progressLayout.fadeIn().start()
        else progressLayout.fadeOut().start()
    }

    protected fun loadData(
        fromDate: Long? = null,
        toDate: Long? = null,
        frequency: ConsoFrequency? = null,
        consumptionType: ConsumptionType? = null,
        category: ConsumptionCategory? = null
    ) {
        // The progress overlay and the request start only inside this block, so nothing happens
        // while credentials are missing.
        MiddlewareHelper.ifHasCredentials { userId, gatewayId ->
            showProgress(true)
            ConsoSoapManager.startGetConsumptions(
                userId,
                gatewayId,
                fromDate,
                toDate,
                frequency,
                consumptionType,
                category,
                object : SoapCallback<GetConsumptionsOutput> {
                    override fun onSuccess(result: GetConsumptionsOutput?) {
                        // The answer can arrive after the fragment has been detached; skipping it
                        // then avoids touching views and resources that are no longer available.
                        if (isAdded) {
                            showProgress(false)
                            onDataLoaded(result)
                        }
                    }

                    override fun onError(error: MiddlewareError?) {
                        if (isAdded) {
                            showProgress(false)
                            onDataError(error)
                        }
                    }
                })
        }
    }

    // Sums cost and consumption of electricity, oil and gas per timestamp and tariff label
    protected fun getDataByTariff(currentData: GetConsumptionsOutput?): Map<Long, Map<String, ConsoEntry>> {
        // A null output or null consumptions list gives an empty map. Only electricity, oil and
        // gas are kept, so other types never reach the sums.
        val consumptionsByType = currentData?.consumptions?.groupBy { it.consumptionType }?.filterKeys {
            it == ConsumptionType.Electricity || it == ConsumptionType.Oil || it == ConsumptionType.Gas
        } ?: return emptyMap()
        // LinkedHashMap keeps timestamps in the order they are first met: by type, then
        // consumption, then periodicity.
        val dataByTimestamp = LinkedHashMap<Long, MutableMap<String, ConsoEntry>>()
        consumptionsByType.forEach { (type, consumptions) ->
            consumptions.forEach { consumption ->
                consumption.periodicities?.forEach { periodicity ->
                    val grouped = periodicity.details?.groupBy { detail ->
                        detail.tariffName
                    }
                    // The inner map is created even when details is null, so such a timestamp
                    // still appears, with no entries.
                    if (dataByTimestamp[periodicity.timestamp] == null) {
                        dataByTimestamp[periodicity.timestamp] = LinkedHashMap()
                    }
                    grouped?.forEach { (tariff, details) ->
                        val cost = details.map { it.cost }.sum()
                        val consumed = details.map { it.consumed }.sum()
                        // Entries are keyed by the localized label, not the raw tariff name.
                        // Example: two Electricity details under one tariff at time T with costs
                        // 1.0 and 2.0 give one entry with cost 3.0. A later type whose tariff maps
                        // to the same label adds to that entry, which keeps the first tariff and
                        // type.
                        val key = getString(TariffHelper.getStringKeyFromValue(type, tariff))
                        val entry = dataByTimestamp[periodicity.timestamp]?.get(key)
                        if (entry != null) {
                            entry.addCost(cost)
                            entry.addConsumed(consumed)
                        } else {
                            dataByTimestamp[periodicity.timestamp]?.put(
                                key, ConsoEntry(tariff, type, cost, consumed)
                            )
                        }
                    }
                }
            }
        }
        return dataByTimestamp
    }

    abstract fun onDataLoaded(result: GetConsumptionsOutput?)

    abstract fun onDataError(error: MiddlewareError?)

    open fun initGraphTypesToggles(position: Int) {
        if (Atlantic.isTablet() && !isLoading) {
            // currentGraph is updated even when the position has not changed; only the callback
            // and the icon redraw are skipped then.
            currentGraph = GraphType.values()[position]
            if (position == selectedGraphType) return
            selectedGraphType = position
            navigationCallback?.onGraphSelected(position)
            // The icons are redrawn 200 ms later and read selectedGraphType at that moment, so a
            // newer selection made in between wins.
            Handler().postDelayed({
                imageViewsGraphType[0]?.initWithIcon(
                    GraphType.BarChart.icon,
                    R.color.white,
                    R.color.secondary_text_color,
                    selectedGraphType == 0, true
                )
                imageViewsGraphType[1]?.initWithIcon(
                    GraphType.PieChart.icon,
                    R.color.white,
                    R.color.secondary_text_color,
                    selectedGraphType == 1, false
                )
            }, 200)
        }
    }

    /**
     * Every toggle is unchecked except the one at position.
     */
    open fun updateSelectedConsoType(position: Int) {
        if (isLoading) return
        togglesConsoType.forEachIndexed { index, aToggle ->
            aToggle?.isChecked = index == position
        }
        // The type is recomputed even when the position has not changed, so calling this after a
        // graph switch remaps the same position to the new graph's meaning.
        currentConsoType = getConsoTypeFromPosition(position)

        if (position == selectedConsoTypePosition) return
        selectedConsoTypePosition = position
    }

    /**
     * Example: position 0 means Total on a bar chart but Tariff on a pie chart; position 1 means
     * Tariff on a bar chart and Place on a pie chart.
     */
    protected fun getConsoTypeFromPosition(position: Int): ConsoType {
        return when (currentGraph) {
            GraphType.BarChart -> {
                if (position == 0) ConsoType.Total else ConsoType.Tariff
            }
            GraphType.PieChart -> {
                if (position == 0) ConsoType.Tariff else ConsoType.Place
            }
        }
    }

    open fun updateSelectedFrequency(frequency: ConsoFrequency) {
        if (isLoading) return
        // The event is logged on every call, even when the frequency has not changed. Undefined
        // and any other value fall back to the day event.
        AnalyticsManager.getInstance().logEvent(when (frequency) {
            ConsoFrequency.Daily -> AnalyticsEvent.CONSO_VIEW_HIST_DURATION_DAY
            ConsoFrequency.Monthly -> AnalyticsEvent.CONSO_VIEW_HIST_DURATION_MONTH
            ConsoFrequency.Yearly -> AnalyticsEvent.CONSO_VIEW_HIST_DURATION_YEAR
            else -> AnalyticsEvent.CONSO_VIEW_HIST_DURATION_DAY
        })
        // Slot i is checked only when the frequency's ordinal equals i. The slots are filled as
        // day, month and year.
        togglesPeriod.forEachIndexed { index, aToggle ->
            aToggle?.isChecked = index == frequency.ordinal
        }

        // The cached frequency is written only on an actual change.
        if (selectedFrequency == frequency) return
        ConsoSoapManager.setCachedFrequency(frequency)
        selectedFrequency = frequency
    }
}
