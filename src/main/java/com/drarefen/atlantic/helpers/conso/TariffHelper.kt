/*
 * Holds one shared tariff state: the off-peak and full-hours slot lists and their two costs.
 * initTariffForConsumption fills this state from the pricings ConsoSoapManager returns, and clear
 * resets it. Price and tariff lookups find a pricing by consumption type and mode, then a tariff
 * by the label from getTariffLabel. Current pricings come first, with default pricings as a
 * fallback where the code asks for it. The helpers also compute slot lengths in minutes and derive
 * full-hours gaps from off-peak slots. They also pick which tariff activity to open and show the
 * tariff tutorial the first time only.
 */
package com.drarefen.atlantic.helpers.conso

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.activities.consumption.tariff.OffPeakHoursSummaryActivity
import com.drarefen.atlantic.activities.consumption.tariff.TariffBaseActivity
import com.drarefen.atlantic.activities.consumption.tariff.TariffSelectionActivity
import com.drarefen.atlantic.activities.onboard.OnBoardingPagerActivity
import com.drarefen.atlantic.middleware.manager.ConsoSoapManager
import com.drarefen.atlantic.middleware.model.output.ConsumptionType
import com.drarefen.atlantic.middleware.model.output.Pricing
import com.drarefen.atlantic.middleware.model.output.TariffMode
import com.drarefen.atlantic.models.Tutorial
import com.drarefen.atlantic.models.conso.TariffSlot
import fr.drarefen.core.LocalDataManager

object TariffHelper {
    /**
     * Eight hours expressed in minutes, 8 × 60 = 480, the same unit getTotalMinuteDuration
     * returns.
     */
    const val EIGHT_HOURS = 8L * 60

    /**
     * The JvmName renames keep the generated property accessors from clashing on the JVM with the
     * explicit getX/setX functions declared below.
     */
    @get:JvmName("getOffPeakHoursProp")
    var offPeakHours: MutableList<TariffSlot> = mutableListOf()
    @get:JvmName("getFullHoursProp")
    var fullHours: MutableList<TariffSlot> = mutableListOf()
    @get:JvmName("getOffPeakHoursCostProp") @set:JvmName("setOffPeakHoursCostProp")
    var offPeakHoursCost: Float = -1f
    @get:JvmName("getFullHoursCostProp") @set:JvmName("setFullHoursCostProp")
    var fullHoursCost: Float = -1f

    fun getOffPeakHours() = offPeakHours
    fun getFullHours() = fullHours
    fun getOffPeakHoursCost() = offPeakHoursCost
    fun setOffPeakHoursCost(cost: Float) { offPeakHoursCost = cost }
    fun getFullHoursCost() = fullHoursCost
    fun setFullHoursCost(cost: Float) { fullHoursCost = cost }

    fun clear() {
        offPeakHoursCost = -1f
        fullHoursCost = -1f
        offPeakHours.clear()
        fullHours.clear()
    }

    /**
     * A slot wraps past midnight when its end is before its start, including same-hour ends with
     * fewer minutes. Minutes are added as a signed difference. For 22:30 to 06:00 that gives (24 −
     * 22 + 6) × 60 − 30 = 450. For 10:15 to 10:00 it gives 24 × 60 − 15 = 1425, while 10:00 to
     * 10:00 gives 0.
     */
    fun getTotalMinuteDuration(slots: List<TariffSlot>): Long {
        var totalMinutes: Long = 0
        slots.forEach {
            val elapsedH =
                (if (it.endHour >= it.startHour && (it.endHour != it.startHour || it.endMin >= it.startMin)) {
                    it.endHour - it.startHour
                } else {
                    24 - it.startHour + it.endHour
                })
            val elapsedMin = it.endMin - it.startMin
            totalMinutes += (elapsedH * 60) + elapsedMin
        }
        return totalMinutes
    }

    /**
     * These labels are the tariff names matched in pricings: full hours use "Tariff2" and off-peak
     * uses "Tariff1".
     */
    fun getTariffLabel(mode: TariffMode, isFullHours: Boolean) =
        when (mode) {
            TariffMode.Base -> "Base"
            TariffMode.OffPeakHours -> if (isFullHours) "Tariff2" else "Tariff1"
        }

    /**
     * Only Electricity depends on the label. Oil and Gas ignore it, and an unknown label or other
     * type yields -1 instead of a resource id.
     */
    fun getStringKeyFromValue(type: ConsumptionType, value: String) =
        when (type) {
            ConsumptionType.Electricity -> when (value) {
                "Tariff1" -> R.string.tariff_elec_hc
                "Tariff2" -> R.string.tariff_elec_hp
                "Base" -> R.string.tariff_elec_base
                else -> -1
            }

            ConsumptionType.Oil -> R.string.tariff_fioul
            ConsumptionType.Gas -> R.string.tariff_gaz
            else -> -1
        }

    /**
     * Reads only the default pricings and returns null if any link in the chain is missing.
     */
    fun getDefaultPricing(consumptionType: ConsumptionType, mode: TariffMode, isFullHours: Boolean) =
        ConsoSoapManager.getDefaultPricings()?.pricings
            ?.firstOrNull { it.type == consumptionType && it.mode == mode }
            ?.tariffs?.firstOrNull { it.name == getTariffLabel(mode, isFullHours) }?.cost

    /**
     * The parsed slots carry only start times, so end times are derived here. The loop assumes
     * both lists alternate in start order: off-peak i, then full-hours i, then off-peak i+1. For
     * example, off-peak starts 22:00 and 12:00 with full starts 06:00 and 14:00 give 22:00–06:00,
     * 06:00–12:00, 12:00–14:00 and 14:00–22:00.
     */
    fun initTariffForConsumption(consumptionType: ConsumptionType) {
        // Both lists are replaced by new instances, so lists obtained earlier through
        // getOffPeakHours or getFullHours do not see the new slots.
        offPeakHours = getSlots(consumptionType, false).toMutableList()
        fullHours = getSlots(consumptionType, true).toMutableList()

        //Each full hours slot ends at the next off peak start, or at the first off peak start for the last one
        var nextEndIndex = 0
        // Off-peak slots beyond the size of fullHours get no end set.
        offPeakHours.forEach { offPeak ->
            fullHours.getOrNull(nextEndIndex)?.let { currentHC ->
                //Set off peak end hour according with the full hours current index start hour
                offPeak.endHour = currentHC.startHour
                offPeak.endMin = currentHC.startMin

                offPeakHours.getOrNull(nextEndIndex + 1).also { hp ->
                    if (hp != null)
                        currentHC.let { currentHp ->
                            currentHp.endHour = hp.startHour
                            currentHp.endMin = hp.startMin
                        }
                    else
                        currentHC.let { currentHp ->
                            currentHp.endHour = offPeakHours[0].startHour
                            currentHp.endMin = offPeakHours[0].startMin
                        }
                }
            }
            nextEndIndex++
        }

        // Uses current pricing, then default pricing, then -1f.
        offPeakHoursCost = getPrice(consumptionType, TariffMode.OffPeakHours, false) ?: -1f
        fullHoursCost = getPrice(consumptionType, TariffMode.OffPeakHours, true) ?: -1f
    }

    /**
     * Builds the gaps between the given slots. Sorting uses the start hour only, so minutes do not
     * break ties. With 02:00–07:00 and 12:00–14:00 the result is 07:00–12:00 and 14:00–02:00.
     */
    fun getFullHoursSlots(slotList: List<TariffSlot>): List<TariffSlot> {
        val newSlots = mutableListOf<TariffSlot>()

        slotList.sortedBy { it.startHour }.forEachIndexed { i, slot ->
            val nextSlot = slotList.sortedBy { it.startHour }.getOrNull(i + 1)
            if (nextSlot != null) {
                newSlots.add(TariffSlot(true).apply {
                    startHour = slot.endHour
                    startMin = slot.endMin
                    endHour = nextSlot.startHour
                    endMin = nextSlot.startMin
                })
            } else {
                // A last slot ending at 24 leaves no gap after it; the 0:00 gap is handled by the
                // check after the loop.
                if (slot.endHour != 24) {
                    val first = slotList.sortedBy { it.startHour }.first()
                    newSlots.add(TariffSlot(true).apply {
                        startHour = slot.endHour
                        startMin = slot.endMin
                        // When the first slot starts at hour 0, the gap stops at 24:00 rather than
                        // wrapping. The end minutes are then forced to 0.
                        endHour =
                            if (first.startHour == 0) 24
                            else first.startHour
                        endMin =
                            if (first.startHour == 0) 0
                            else first.startMin
                    })
                }
            }
        }
        // Example: for 03:00–05:00 and 20:00–24:00, the loop adds 05:00–20:00 and this check adds
        // 00:00–03:00.
        if (slotList.firstOrNull { it.startHour == 0 } == null) {
            val end24 = slotList.firstOrNull { it.endHour == 24 }
            if (end24 != null) {
                newSlots.add(TariffSlot(true).apply {
                    startHour = 0
                    startMin = 0
                    endHour = slotList.sortedBy { it.startHour }.first().startHour
                    endMin = slotList.sortedBy { it.startHour }.first().startMin
                })
            }
        }
        return newSlots.sortedBy { it.startHour }
    }

    private fun getSlots(consumptionType: ConsumptionType, isFullHours: Boolean): MutableList<TariffSlot> {
        // Only the first planning of the matching off-peak tariff is used. An empty list comes
        // back if any link in the chain is null.
        return getOffPeakHoursTariff(consumptionType, isFullHours)?.planning?.firstOrNull()?.slots?.map {
            TariffSlot(isFullHours).apply {
                // Start times are read as "hour:minute". A missing part becomes -1, and a
                // non-numeric part makes toInt throw NumberFormatException.
                startHour = it.startTime.split(":").getOrNull(0)?.toInt() ?: -1
                startMin = it.startTime.split(":").getOrNull(1)?.toInt() ?: -1
            }
        }?.toMutableList() ?: mutableListOf()
    }

    /**
     * Searches current pricings only, with no fallback to the defaults.
     */
    fun getOffPeakHoursTariff(consumptionType: ConsumptionType, isFullHours: Boolean) =
        ConsoSoapManager.getPricings()?.pricings
            ?.firstOrNull { it.mode == TariffMode.OffPeakHours && it.type == consumptionType }
            ?.tariffs?.firstOrNull { it.name == getTariffLabel(TariffMode.OffPeakHours, isFullHours) }

    fun getPrice(consumptionType: ConsumptionType, mode: TariffMode, isFullHours: Boolean): Float? {
        val currentCost = getPricing(
            ConsoSoapManager.getPricings()?.pricings,
            consumptionType,
            mode,
            isFullHours
        )
        return currentCost ?: getPricing(
            ConsoSoapManager.getDefaultPricings()?.pricings,
            consumptionType,
            mode,
            isFullHours
        )
    }

    private fun getPricing(
        pricings: List<Pricing>?,
        consumptionType: ConsumptionType,
        mode: TariffMode,
        isFullHours: Boolean
    ): Float? = pricings?.firstOrNull { it.type == consumptionType && it.mode == mode }
        ?.tariffs?.firstOrNull { it.name == getTariffLabel(mode, isFullHours) }?.cost

    /**
     * With a null type, any off-peak pricing matches. With checkActive, the pricing must also be
     * active. Missing pricings give false.
     */
    fun hasOffPeakHoursPricing(
        consumptionType: ConsumptionType?, checkActive: Boolean
    ): Boolean = ConsoSoapManager.getPricings()?.pricings?.any { pricing ->
        (consumptionType?.let { pricing.type == it && pricing.mode == TariffMode.OffPeakHours }
            ?: (pricing.mode == TariffMode.OffPeakHours)) && (!checkActive || pricing.active)
    } ?: false

    /**
     * `or` does not short-circuit, so the off-peak checks run even when hasMultipleConso is
     * already true.
     */
    fun hasMultipleTariff(checkActive: Boolean) =
        hasMultipleConso() or (listOf(
            ConsumptionType.Electricity,
            ConsumptionType.Gas,
            ConsumptionType.Oil
        ).count { hasOffPeakHoursPricing(it, checkActive) } >= 1)

    /**
     * True only when at least two of the three types have consumption.
     */
    fun hasMultipleConso() =
        listOf(
            ConsumptionType.Electricity,
            ConsumptionType.Gas,
            ConsumptionType.Oil
        ).count { ConsoSoapManager.hasConso(it) } > 1

    fun navigateToTariff(
        activity: DefaultActivity, consumptionType: ConsumptionType, fromSelection: Boolean
    ) {
        // Both chart fragments are popped before leaving.
        activity.popFragment("BarChartFragment")
        activity.popFragment("PieChartFragment")

        // The selection screen appears only when several consumptions exist and the call did not
        // come from selection. Otherwise an active off-peak pricing for this type opens the
        // summary, and anything else opens the base tariff screen.
        val kls = if (!fromSelection && hasMultipleConso())
            TariffSelectionActivity::class.java
        else if (hasOffPeakHoursPricing(consumptionType, true))
            OffPeakHoursSummaryActivity::class.java
        else
            TariffBaseActivity::class.java

        activity.startActivity(Intent(activity, kls).apply {
            putExtra("consumptionType", consumptionType)
        })
    }

    fun showTariffTutorialIfFirstTime(activity: FragmentActivity?) {
        if (activity != null) {
            // Only the key's presence is checked, so the stored value is irrelevant. Saving the
            // key before launching means the tutorial starts at most once per stored state.
            if (!LocalDataManager.getInstance().hasValue("keyTariffFirstTime")) {
                LocalDataManager.getInstance().saveCrypte("keyTariffFirstTime", "false")
                val startIntent = Intent(activity, OnBoardingPagerActivity::class.java)
                startIntent.putParcelableArrayListExtra(
                    "tutorials",
                    arrayListOf<Tutorial>(Tutorial.ASSISTANT_TARIFF_HP_HC)
                )
                startIntent.putExtra("finishActivity", true)
                startIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                (activity as DefaultActivity).forceStartActivity(startIntent)
            }
        }
    }
}
