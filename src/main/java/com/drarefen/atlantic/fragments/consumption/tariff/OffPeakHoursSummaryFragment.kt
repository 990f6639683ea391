/*
 * Shows the off-peak and full-hours tariff summary for one consumption type and lets the user edit
 * it or switch to the base tariff. onCreateView binds the views, then onActivityCreated reads the
 * type from the arguments and fills the header, slot lines, day view and prices from TariffHelper.
 * The modify button replaces the current activity with the edit screen. The change-mode button
 * sends a Base pricing, then fetches pricings and replaces the activity with TariffBaseActivity.
 * Both network callbacks report failures through showError.
 */
package com.drarefen.atlantic.fragments.consumption.tariff

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.drarefen.atlantic.Atlantic
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.activities.consumption.tariff.OffPeakHoursEditActivity
import com.drarefen.atlantic.activities.consumption.tariff.TariffBaseActivity
import com.drarefen.atlantic.fragments.DefaultFragment
import com.drarefen.atlantic.helpers.ConsoHelper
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
import com.drarefen.atlantic.middleware.model.output.TariffMode
import com.drarefen.atlantic.models.AnalyticsEvent
import com.drarefen.atlantic.models.conso.TariffSlot
import com.drarefen.atlantic.utils.StringUtils
import com.drarefen.atlantic.views.conso.TariffDayView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class OffPeakHoursSummaryFragment : DefaultFragment() {
    companion object {
        const val TAG = "OffPeakHoursSummary"
    }

    private lateinit var headerTxt: TextView
    private lateinit var changeModeBtn: Button
    private lateinit var modifyBtn: Button
    private lateinit var tariffDayView: TariffDayView
    private lateinit var fullHoursPriceTxt: TextView
    private lateinit var offPeakHoursPriceTxt: TextView
    /**
     * Set only from the "consumptionType" argument; the title, the buttons and both network
     * callbacks read it, so the fragment must be created with that argument.
     */
    private lateinit var consumptionType: ConsumptionType

    /**
     * Each array holds three lines; initSlots writes slot i into index i. A fourth slot would
     * raise an index error, which initSlots catches, leaving the first three lines filled.
     */
    private lateinit var offPeakHoursSlotsTxt: Array<TextView>
    private lateinit var fullHoursSlotsTxt: Array<TextView>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_off_peak_hours_summary, container, false)

        headerTxt = view.findViewById(R.id.estimation_textView)
        modifyBtn = view.findViewById(R.id.modify_button)
        tariffDayView = view.findViewById(R.id.tariff_day_view)
        changeModeBtn = view.findViewById(R.id.change_tariff_mode_button)
        fullHoursPriceTxt = view.findViewById(R.id.hp_tariff_textView)
        offPeakHoursPriceTxt = view.findViewById(R.id.hc_tariff_textView)

        offPeakHoursSlotsTxt = arrayOf(
            view.findViewById(R.id.hc_slot_1_textView),
            view.findViewById(R.id.hc_slot_2_textView),
            view.findViewById(R.id.hc_slot_3_textView)
        )

        fullHoursSlotsTxt = arrayOf(
            view.findViewById(R.id.hp_slot_1_textView),
            view.findViewById(R.id.hp_slot_2_textView),
            view.findViewById(R.id.hp_slot_3_textView)
        )

        // Only the presence of the "openTutorial" extra matters here, not its value; loadPricings
        // adds that extra when it opens TariffBaseActivity for electricity.
        if (activity?.intent?.hasExtra("openTutorial") == true) {
            TariffHelper.showTariffTutorialIfFirstTime(activity)
        }

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val bundle = arguments
        if (bundle != null) {
            // If the argument is missing, getSerializable returns null and the cast to the
            // non-null type throws.
            consumptionType = bundle.getSerializable("consumptionType") as ConsumptionType

            // The header uses the long text of the type, while the title below uses its short text
            // in lowercase.
            val energy = Atlantic.APP_RESOURCES.getString(consumptionType.textLong)

            headerTxt.text = StringUtils.formatString(R.string.tariff_consumption_estimation, Pair("energy", energy))
        }

        val energy = getString(consumptionType.text).lowercase(Locale.getDefault())
        initHeader(view, StringUtils.formatString(R.string.tariff_energy, Pair("energy", energy)))

        // A missing "fromEdition" key counts as false, so the tariff is initialised. When the edit
        // screen passes true, this step is skipped and the values already held by TariffHelper are
        // shown unchanged.
        if (bundle?.getBoolean("fromEdition", false) != true) {
            TariffHelper.initTariffForConsumption(consumptionType)
        }

        initSlots(TariffHelper.getOffPeakHours(), offPeakHoursSlotsTxt)
        initSlots(TariffHelper.getFullHours(), fullHoursSlotsTxt)
        initTariffDayView()

        offPeakHoursPriceTxt.text = formatPrice(TariffHelper.getOffPeakHoursCost())
        fullHoursPriceTxt.text = formatPrice(TariffHelper.getFullHoursCost())

        // The edit screen is opened with isFullHours false. This activity is finished before the
        // start call, and CLEAR_TOP drops any copy of the editor already in the back stack.
        modifyBtn.setOnClickListener {
            val intent = Intent(activity, OffPeakHoursEditActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.putExtra("consumptionType", consumptionType)
            intent.putExtra("isFullHours", false)
            (activity as DefaultActivity).finish()
            (activity as DefaultActivity).startActivity(intent)
        }

        changeModeBtn.setOnClickListener {
            goToBaseMode()
        }

    }

    /**
     * Does anything only when MiddlewareHelper supplies credentials. The analytics event is logged
     * and the loading dialog is created before the price lookup. If getPrice returns null, no
     * request is sent and the dialog is never shown.
     */
    private fun goToBaseMode() {
        MiddlewareHelper.ifHasCredentials { userId, gatewayId ->
            AnalyticsManager.instance.logEvent(AnalyticsEvent.TARIF_CHANGE)

            val loadingScreen = Atlantic.getLoadingScreen(requireContext())

            TariffHelper.getPrice(consumptionType, TariffMode.Base, false)?.let { basePrice ->
                val basePriceFloat = basePrice.toFloat()
                // A Base pricing carries a single tariff: the Base label with the price converted
                // to Float.
                val tariff = listOf(Tariff(TariffHelper.getTariffLabel(TariffMode.Base, false),
                        basePriceFloat, null))

                val pricing = Pricing(TariffMode.Base, consumptionType, tariff, true)

                loadingScreen.show()

                ConsoSoapManager.startSetPricings(userId,
                        gatewayId, pricing, object : SoapCallback<GetPricingsOutput> {
                    // The dialog is dismissed before the reload, so loadPricings runs without it
                    // shown. It is passed on only so that an error can be reported through
                    // showError.
                    override fun onSuccess(result: GetPricingsOutput?) {
                        loadingScreen.dismiss()
                        TariffHelper.clear()
                        loadPricings(userId, gatewayId, loadingScreen)
                    }

                    override fun onError(error: MiddlewareError) {
                        showError(loadingScreen, error)
                    }

                })
            }
        }

    }

    /**
     * The fetched result is not read here. The request only has to succeed before this activity is
     * swapped for TariffBaseActivity. The isAdded check stops an intent from being built once the
     * fragment is detached, because activity would then be null.
     */
    internal fun loadPricings(userId: String, gatewayId: String, loadingScreen: Dialog) {
        ConsoSoapManager.startGetPricings(userId,
                gatewayId, object : SoapCallback<GetPricingsOutput> {
            override fun onSuccess(result: GetPricingsOutput?) {
                if (!isAdded) return
                val intent = Intent(activity, TariffBaseActivity::class.java)
                intent.putExtra("consumptionType", consumptionType)
                if (consumptionType == ConsumptionType.Electricity) {
                    intent.putExtra("openTutorial", true)
                }
                (activity as DefaultActivity).finish()
                (activity as DefaultActivity).startActivity(intent)
            }

            override fun onError(error: MiddlewareError) {
                showError(loadingScreen, error)
            }

        }, true)
    }

    /**
     * The check runs on both error paths. After detachment, neither the dialog nor the snackbar,
     * which is anchored on changeModeBtn, is touched.
     */
    internal fun showError(loadingScreen: Dialog, error: MiddlewareError) {
        if (isAdded) {
            loadingScreen.dismiss()
            SnackBarHelper.showErrorSnackBar(changeModeBtn, error)
        }
    }

    /**
     * Float.toString applies no rounding, so 0.1234f becomes "0.1234" before the string is passed
     * to the base_price_kwh template.
     */
    private fun formatPrice(price: Float): String {
        return StringUtils.formatString(R.string.base_price_kwh, listOf(
            Pair("price", price.toString()),
            Pair("currency", ConsoHelper.getCurrencySymbol())
        ))
    }

    /**
     * Each line is the numbered bullet, then the start time, the "to" hint and the end time. For
     * example, slot 0 from 22:30 to 06:30 gives the bullet for "1" followed by " 22:30 <to>
     * 06:30". An exception anywhere stops the loop, and the lines already written stay as they
     * are.
     */
    private fun initSlots(slots: List<TariffSlot>, slotsTxt: Array<TextView>) {
        try {
            slots.forEachIndexed { index, slot ->
                val slotTextWithStart = StringBuilder().apply {
                    append(StringUtils.formatString(R.string.base_bullet, Pair("index", (index + 1).toString())))
                    append(" ")
                    append(getDateFormatted(slot.startHour, slot.startMin))
                    append(" ")
                    append(getString(R.string.hint_to))
                    append(" ")
                    append(getDateFormatted(slot.endHour, slot.endMin))
                }

                // Dim and shrink the two-character bullet prefix
                slotsTxt[index].text = SpannableString(slotTextWithStart).apply {
                    setSpan(ForegroundColorSpan(
                        ContextCompat.getColor(requireContext(), R.color.disable_text_color)
                    ), 0, 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                    setSpan(RelativeSizeSpan(0.9f), 0, 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only the hour and minute are set on today's calendar, and HH:mm gives a 24-hour format, so
     * (7, 5) gives "07:05". The default Calendar is lenient, so an hour of 24 rolls over to
     * "00:00".
     */
    private fun getDateFormatted(hour: Int, minute: Int): String {
        val formatter = SimpleDateFormat("HH:mm", Locale.getDefault())
        val calendar = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, hour)
            set(Calendar.MINUTE, minute)
        }
        return formatter.format(calendar.time)
    }

    /**
     * The day view receives a single list with the off-peak slots first and the full-hour slots
     * after them. The off-peak list returned by TariffHelper is extended in place with addAll.
     */
    private fun initTariffDayView() {
        val tariffsIndex = TariffHelper.getOffPeakHours()
        tariffsIndex.addAll(TariffHelper.getFullHours())
        tariffDayView.updateSlots(tariffsIndex)
    }

}
