/*
 * Lets the user edit the tariff time slots for one consumption type in two passes: the off-peak
 * pass first and the full-hours pass second, chosen by the "isFullHours" argument. Slots are held
 * in slotList and edited through a TariffSlotAdapter. Its listener trims overlapping slots,
 * redraws the TariffDayView and re-checks the total against TariffHelper.EIGHT_HOURS. The next
 * button stores the sorted slots and the price from a child TariffPriceEditFragment in
 * TariffHelper. The off-peak pass then opens the full-hours pass, which sends a Pricing through
 * ConsoSoapManager and then opens the summary.
 */
package com.drarefen.atlantic.fragments.consumption.tariff

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.drarefen.atlantic.Atlantic
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.activities.consumption.tariff.OffPeakHoursEditActivity
import com.drarefen.atlantic.activities.consumption.tariff.OffPeakHoursSummaryActivity
import com.drarefen.atlantic.adapters.TariffSlotAdapter
import com.drarefen.atlantic.fragments.DefaultFragment
import com.drarefen.atlantic.helpers.SnackBarHelper
import com.drarefen.atlantic.helpers.conso.TariffHelper
import com.drarefen.atlantic.managers.AnalyticsManager
import com.drarefen.atlantic.middleware.SoapCallback
import com.drarefen.atlantic.middleware.manager.ConsoSoapManager
import com.drarefen.atlantic.middleware.manager.MiddlewareHelper
import com.drarefen.atlantic.middleware.model.MiddlewareError
import com.drarefen.atlantic.middleware.model.output.ConsumptionType
import com.drarefen.atlantic.middleware.model.output.GetPricingsOutput
import com.drarefen.atlantic.middleware.model.output.Pricing
import com.drarefen.atlantic.middleware.model.output.Tariff
import com.drarefen.atlantic.middleware.model.output.TariffDay
import com.drarefen.atlantic.middleware.model.output.TariffMode
import com.drarefen.atlantic.middleware.model.output.TariffPlanning
import com.drarefen.atlantic.middleware.model.output.TariffTimeSlot
import com.drarefen.atlantic.models.AnalyticsEvent
import com.drarefen.atlantic.models.conso.TariffSlot
import com.drarefen.atlantic.utils.StringUtils
import com.drarefen.atlantic.views.conso.TariffDayView

import java.text.DecimalFormat

/**
 * One class serves both passes, and nearly every label, visibility and save target switches on
 * isFullHours.
 */
class OffPeakHoursEditFragment : DefaultFragment() {
    /**
     * Filled only from the arguments in onCreateView, so without a "consumptionType" argument the
     * first read in onActivityCreated fails.
     */
    lateinit var consumptionType: ConsumptionType
    lateinit var nextStepBtn: Button
    private lateinit var detailHeaderTxt: TextView
    private lateinit var detailDescriptionTxt: TextView
    private lateinit var adapter: TariffSlotAdapter
    private lateinit var recyclerView: RecyclerView
    private lateinit var addBtn: FloatingActionButton
    private lateinit var tariffDayView: TariffDayView
    private lateinit var legendIndicator: View
    private lateinit var legendTxt: TextView

    /**
     * False on the off-peak pass; it stays false when no arguments are given.
     */
    private var isFullHours = false
    private var slotList: MutableList<TariffSlot> = arrayListOf()
    private lateinit var tariffPriceEditFragment: TariffPriceEditFragment
    private lateinit var missingHoursCardView: CardView
    private lateinit var missingHoursTextView: TextView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_tariff_off_peak_hours_edit, container, false)

        arguments?.let {
            isFullHours = it.getBoolean("isFullHours", false)
            consumptionType =
                it.getSerializable("consumptionType") as ConsumptionType
        }

        initHeader(
            view,
            if (isFullHours) getString(R.string.tariff_hp_informations) else getString(R.string.tariff_hc_informations)
        )

        detailHeaderTxt = view.findViewById(R.id.tariff_slots_textView)
        detailDescriptionTxt = view.findViewById(R.id.tariff_slots_description_textView)
        nextStepBtn = view.findViewById(R.id.next_step_button)
        recyclerView = view.findViewById(R.id.recyclerView)
        addBtn = view.findViewById(R.id.add_button)
        missingHoursCardView = view.findViewById(R.id.missing_hours_cardView)
        missingHoursTextView = view.findViewById(R.id.missing_hours_textView)
        tariffDayView = view.findViewById(R.id.tariff_day_view)
        legendIndicator = view.findViewById(R.id.legend_indicator)
        legendTxt = view.findViewById(R.id.legend_textView)

        // The keyboard overlays the host activity's window without resizing or panning it, and the
        // setting remains on that window after this fragment leaves.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        return view
    }

    /**
     * Both this and canGoBack return true only on the full-hours pass.
     */
    override fun isClosable() = isFullHours

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // TariffHelper is initialised only on the first pass, so the full-hours pass reads the
        // off-peak slots and cost that the first pass stored there.
        if (!isFullHours) {
            TariffHelper.initTariffForConsumption(consumptionType)
        }

        // initViews must run before initRecyclerView, because addSlots (called from
        // initRecyclerView) overwrites the nextStepBtn.isEnabled value that initViews sets.
        initViews()
        initRecyclerView()

        // Tariff price edit fragment
        tariffPriceEditFragment = TariffPriceEditFragment.newInstance(
            consumptionType,
            TariffMode.OffPeakHours,
            isFullHours
        )
        val fragmentManager = childFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        // Added through childFragmentManager so its lifecycle follows this fragment; commit is
        // asynchronous, so the child's views may not exist yet when this call returns.
        fragmentTransaction.replace(R.id.tariff_price_container, tariffPriceEditFragment).commit()

        // Click listener
        addBtn.setOnClickListener {
            addSlot()
        }
        nextStepBtn.setOnClickListener {
            onNextClick()
        }
    }

    override fun onResume() {
        super.onResume()
        if (!isFullHours)
            // The duration timer runs only for the off-peak pass and is paired with the stop in
            // onPause.
            AnalyticsManager.getInstance()
                .startEventTimer(AnalyticsEvent.TARIF_HPHC_VIEW_HC_DURATION)
    }

    override fun onPause() {
        super.onPause()
        if (!isFullHours)
            AnalyticsManager.getInstance()
                .stopEventTimer(AnalyticsEvent.TARIF_HPHC_VIEW_HC_DURATION)
    }

    override fun canGoBack(): Boolean {
        return isFullHours
    }

    override fun getCloseIcon(): Int {
        return R.drawable.ic_arrow_back
    }

    private fun initViews() {
        detailHeaderTxt.setText(if (isFullHours) R.string.tariff_hp_slots else R.string.tariff_hc_slots)
        detailDescriptionTxt.setText(if (isFullHours) R.string.tariff_hp_slots_description else R.string.tariff_hc_slots_description)
        nextStepBtn.setText(if (isFullHours) R.string.tariff_validate else R.string.tariff_hc_go_to_hp)
        legendIndicator.visibility = if (isFullHours) VISIBLE else GONE
        legendTxt.visibility = if (isFullHours) VISIBLE else GONE
        // Provisional state only, since addSlots recomputes it from the slot total straight after.
        nextStepBtn.isEnabled = isFullHours
        // The missing-hours card and the add button stay hidden until the first edit or removal
        // calls checkHours.
        missingHoursCardView.visibility = GONE
        addBtn.visibility = GONE
    }

    private fun initRecyclerView() {
        // The adapter must exist before addSlots, which passes it the data; tariffSlotListener is
        // a property initialiser that has already run by the time this executes.
        adapter = TariffSlotAdapter(tariffSlotListener)
        addSlots()
        recyclerView.layoutManager = LinearLayoutManager(context)
        // With nested scrolling off, the list does not scroll on its own inside its parent.
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.adapter = adapter
    }

    private fun onNextClick() {
        // Taps with less than EIGHT_HOURS of slots do nothing; a total equal to or above it passes
        // this check.
        if (TariffHelper.getTotalMinuteDuration(slotList) < TariffHelper.EIGHT_HOURS) {
            return
        }
        // A price the child fragment flags as invalid stops the step before anything is stored.
        if (tariffPriceEditFragment.hasError()) {
            return
        }
        // Text that is not a number, such as a lone decimal point, stops here with nothing saved.
        // -1 is used only when the field or its text is null.
        val price = tariffPriceEditFragment.tariffInput.editText?.text?.toString()?.let { it.toFloatOrNull() ?: return } ?: -1f
        // The stored list is replaced wholesale and sorted by startHour only; sortedBy is stable,
        // so slots that start in the same hour keep their list order.
        if (isFullHours) {
            TariffHelper.setFullHoursCost(price)
            TariffHelper.getFullHours().clear()
            TariffHelper.getFullHours().addAll(slotList.sortedBy { it.startHour })
        } else {
            TariffHelper.setOffPeakHoursCost(price)
            TariffHelper.getOffPeakHours().clear()
            TariffHelper.getOffPeakHours().addAll(slotList.sortedBy { it.startHour })
        }
        if (isFullHours) {
            setPricings()
        } else {
            // The off-peak pass opens a second instance of this screen as the full-hours pass, and
            // this activity is not finished.
            val intent = Intent(context, OffPeakHoursEditActivity::class.java)
            intent.putExtra("consumptionType", consumptionType)
            intent.putExtra("isFullHours", true)
            (activity as DefaultActivity).startActivity(intent)
        }
    }

    /**
     * Runs only inside the MiddlewareHelper.ifHasCredentials callback, which supplies userId and
     * gatewayId.
     */
    private fun setPricings() {
        MiddlewareHelper.ifHasCredentials { userId, gatewayId ->
            AnalyticsManager.getInstance().logEvent(AnalyticsEvent.TARIF_HPHC_VALIDE)
            val loader = Atlantic.getLoadingScreen(requireContext())

            // Only each slot's start is sent, formatted without padding, so a slot starting at
            // 6:05 becomes "6:5" and one at 22:00 becomes "22:0".
            val fullHoursSlots = TariffHelper.getFullHours().map {
                TariffTimeSlot("${it.startHour}:${it.startMin}")
            }
            val offPeakHours = TariffHelper.getOffPeakHours().map {
                TariffTimeSlot("${it.startHour}:${it.startMin}")
            }
            // The label flag is true for full hours and false for off-peak, and the list passed to
            // Pricing puts full hours first.
            val fullHoursTariff = Tariff(
                TariffHelper.getTariffLabel(TariffMode.OffPeakHours, true),
                TariffHelper.getFullHoursCost(), buildPlanning(fullHoursSlots)
            )
            val offPeakHoursTariff = Tariff(
                TariffHelper.getTariffLabel(TariffMode.OffPeakHours, false),
                TariffHelper.getOffPeakHoursCost(), buildPlanning(offPeakHours)
            )
            val pricing = Pricing(
                TariffMode.OffPeakHours, consumptionType,
                listOf(fullHoursTariff, offPeakHoursTariff),
                true
            )

            // The loader is shown before the first request and dismissed on each error path.
            loader.show()
            ConsoSoapManager.startSetPricings(
                userId, gatewayId, pricing,
                object : SoapCallback<GetPricingsOutput> {
                    override fun onSuccess(result: GetPricingsOutput?) {
                        // The pricings are fetched again only after the set request succeeds, so
                        // the summary opens after both calls.
                        ConsoSoapManager.startGetPricings(
                            userId, gatewayId,
                            object : SoapCallback<GetPricingsOutput> {
                                override fun onSuccess(result: GetPricingsOutput?) {
                                    // If the fragment is no longer attached, nothing is done with
                                    // the activity.
                                    if (!isAdded) return
                                    loader.dismiss()
                                    val intent = Intent(
                                        this@OffPeakHoursEditFragment.context,
                                        OffPeakHoursSummaryActivity::class.java
                                    )
                                    intent.putExtra(
                                        "consumptionType",
                                        consumptionType
                                    )
                                    // Finishing the host before starting the summary means the
                                    // back button from the summary does not return to this
                                    // full-hours screen.
                                    intent.putExtra("fromEdition", true)
                                    (activity as DefaultActivity).finish()
                                    (activity as DefaultActivity).startActivity(intent)
                                }

                                // On either failure the user stays on this screen with the slots
                                // kept, so pressing next again retries the whole request.
                                override fun onError(error: MiddlewareError) {
                                    loader.dismiss()
                                    SnackBarHelper.showErrorSnackBar(nextStepBtn, error)
                                }

                            }, true
                        )
                    }

                    override fun onError(error: MiddlewareError) {
                        loader.dismiss()
                        SnackBarHelper.showErrorSnackBar(nextStepBtn, error)
                    }

                })
        }
    }

    /**
     * Every TariffDay value gets a TariffPlanning holding the same slot list, so each day of the
     * week has identical slots.
     */
    internal fun buildPlanning(timeSlot: List<TariffTimeSlot>): List<TariffPlanning> {
        return TariffDay.values().map {
            TariffPlanning(it, timeSlot)
        }
    }

    /**
     * First pass: if the edited slot wraps past midnight and its end hour is later than another
     * slot's start hour, its end is moved to one minute before that start. For example,
     * 22:00–06:00 against a slot at 02:30 becomes 22:00–02:29. Against a slot at 00:00 the minute
     * underflows, the hour goes from 0 to -1 and wraps to 23, giving 23:59. A slotPosition of -1
     * excludes no slot from the comparison.
     */
    private fun checkOverlaps(slot: TariffSlot, slotPosition: Int) {
        slotList.filterIndexed { index, _ -> index != slotPosition }.forEach { otherSlot ->
            if (slot.endHour < slot.startHour && slot.endHour > otherSlot.startHour) {
                slot.endHour = otherSlot.startHour
                slot.endMin = otherSlot.startMin - 1
                if (slot.endMin < 0) {
                    slot.endMin = 59
                    slot.endHour--
                    if (slot.endHour < 0) {
                        slot.endHour = 23
                    }
                }
            }
        }
        // Overlaps are collected after the wrap trim, so TariffSlot.overlap sees the already
        // shortened end.
        val overlaps = slotList.filterIndexed { index, _ -> index != slotPosition }.filter {
            it.overlap(slot)
        }
        overlaps.forEach { overlap ->
            if (slot.startHour <= overlap.endHour && slot.startHour >= overlap.startHour) {
                slot.startHour = overlap.endHour
                slot.startMin = overlap.endMin + 1
                if (slot.startMin >= 60) {
                    slot.startMin = 0
                    slot.startHour++
                    if (slot.startHour >= 24) {
                        slot.startHour = 0
                    }
                }
            } else if (slot.endHour >= overlap.startHour && slot.startHour <= overlap.startHour) {
                slot.endHour = overlap.startHour
                slot.endMin = overlap.startMin - 1
                if (slot.endMin < 0) {
                    slot.endMin = 59
                    slot.endHour--
                    if (slot.endHour < 0) {
                        slot.endHour = 23
                    }
                }
            }
        }
    }

    /**
     * The description turns red below or above the target and grey at exactly the target. The
     * missing-hours card appears only below the target, and the next button is enabled only at an
     * exact match.
     */
    private fun checkHours() {
        val totalMinutes = TariffHelper.getTotalMinuteDuration(slotList)
        if (totalMinutes < TariffHelper.EIGHT_HOURS) {
            // Show missing hours info
            detailDescriptionTxt.setTextColor(ContextCompat.getColor(requireContext(), R.color.red))
            updateMissingHours()
        } else if (totalMinutes > TariffHelper.EIGHT_HOURS) {
            missingHoursCardView.visibility = GONE
            addBtn.visibility = GONE
            // Show above hours info
            detailDescriptionTxt.setTextColor(ContextCompat.getColor(requireContext(), R.color.red))
        } else {
            missingHoursCardView.visibility = GONE
            addBtn.visibility = GONE
            detailDescriptionTxt.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.disable_text_color
                )
            )
        }
        nextStepBtn.isEnabled = totalMinutes == TariffHelper.EIGHT_HOURS
    }

    private fun updateMissingHours() {
        // Caps the add button at three slots; once three exist, missing time must be added by
        // widening an existing slot.
        if (slotList.size < 3) {
            addBtn.visibility = VISIBLE
        }
        missingHoursCardView.visibility = VISIBLE
        val decimalFormat = DecimalFormat("00")
        // The shortfall is split into zero-padded hours and minutes, so 95 missing minutes reads
        // "01:35".
        val missingMinutes = TariffHelper.EIGHT_HOURS - TariffHelper.getTotalMinuteDuration(slotList)
        val missingHours = "${decimalFormat.format(missingMinutes / 60)}:${
            decimalFormat.format(
                missingMinutes % 60
            )
        }"
        val string =
            StringUtils.formatString(
                R.string.tariff_hc_slots_hours_missing,
                Pair("duration", missingHours)
            )
        val spannable = SpannableString(string)
        // The bold span starts at the first '$' in the unformatted template and covers as many
        // characters as the duration text. This matches the formatted text only when the
        // characters before the placeholder do not change during formatting.
        val firstIndex =
            getString(R.string.tariff_hc_slots_hours_missing).indexOf('$')
        spannable.setSpan(
            StyleSpan(Typeface.BOLD), firstIndex, firstIndex.plus(missingHours.length),
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        missingHoursTextView.text = spannable
    }

    /**
     * Appends a blank slot. The add button stays hidden until checkHours runs again after an edit
     * or removal.
     */
    private fun addSlot() {
        slotList.add(TariffSlot(false))
        adapter.setData(slotList)
        addBtn.visibility = GONE
    }

    /**
     * Seeds slotList from the stored off-peak slots, or with one blank slot when none are stored.
     */
    private fun addSlots() {
        slotList.clear()
        if (TariffHelper.getOffPeakHours().isEmpty()) {
            slotList.add(TariffSlot(false))
        } else {
            slotList.addAll(TariffHelper.getOffPeakHours())
        }
        val allSlots = mutableListOf<TariffSlot>()
        allSlots.addAll(slotList)
        // The full-hours pass swaps the list for the slots TariffHelper derives from the off-peak
        // ones, never reading getFullHours. allSlots keeps both sets, so the day view draws
        // off-peak and full hours together.
        if (isFullHours) {
            val fullHours = TariffHelper.getFullHoursSlots(slotList)
            slotList.clear()
            slotList.addAll(fullHours)
            allSlots.addAll(fullHours)
        }
        // Uses "at least" here, while checkHours later requires an exact match.
        nextStepBtn.isEnabled = TariffHelper.getTotalMinuteDuration(slotList) >= TariffHelper.EIGHT_HOURS
        adapter.setData(slotList)
        tariffDayView.updateSlots(allSlots)
    }

    private val tariffSlotListener = object : TariffSlotAdapter.Listener {
        override fun onSlotEdited(slot: TariffSlot) {
            // When the slot is not found, no values are copied, but the overlap check below still
            // runs against every slot.
            val slotIndex = slotList.indexOf(slot)
            if (slotIndex != -1) {
                slotList[slotIndex].startHour = slot.startHour
                slotList[slotIndex].startMin = slot.startMin
                // An end of 24 with minutes is stored as hour 0, so 24:30 becomes 00:30, while
                // 24:00 is kept as it is.
                slotList[slotIndex].endHour = if (slot.endHour == 24 && slot.endMin > 0) 0 else slot.endHour
                slotList[slotIndex].endMin = slot.endMin
            }
            // A single slot has nothing to overlap.
            if (slotList.size > 1) {
                checkOverlaps(slot, slotIndex)
            }
            adapter.setData(slotList)
            // A start or end hour of -1 marks an incomplete slot: the list is refreshed, but the
            // day view and the total are left unchanged.
            if (slot.startHour == -1 || slot.endHour == -1) {
                return
            }
            tariffDayView.updateSlots(slotList)
            checkHours()
        }

        override fun onSlotRemoved(slot: TariffSlot, position: Int) {
            // Removal goes by adapter position, which matches slotList because the adapter is
            // always given this same list.
            slotList.removeAt(position)
            adapter.setData(slotList)
            tariffDayView.updateSlots(slotList)
            checkHours()
        }
    }

    companion object {
        const val TAG = "OPHEditFragment"
    }
}
