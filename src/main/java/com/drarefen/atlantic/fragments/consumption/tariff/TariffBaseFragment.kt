/*
 * Shows the base tariff editor for one consumption type and offers a switch to off-peak-hours
 * pricing. onCreateView binds the views and may open the tutorial. onActivityCreated then reads
 * the consumption type from the arguments, fills both headers, hides the off-peak controls for
 * anything but electricity and places a TariffPriceEditFragment in Base mode in the container. The
 * mode button does one of two things: when an off-peak tariff is missing it sends the user to
 * OffPeakHoursEditActivity, otherwise it saves an off-peak pricing on the server, reloads pricings
 * and opens the summary screen.
 */
package com.drarefen.atlantic.fragments.consumption.tariff

import android.content.Intent
import android.os.Bundle
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.drarefen.atlantic.Atlantic
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.activities.consumption.tariff.OffPeakHoursEditActivity
import com.drarefen.atlantic.activities.consumption.tariff.OffPeakHoursSummaryActivity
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
import com.drarefen.atlantic.middleware.model.output.TariffMode
import com.drarefen.atlantic.models.AnalyticsEvent
import com.drarefen.atlantic.utils.StringUtils
import java.util.Locale

class TariffBaseFragment: DefaultFragment() {

    companion object {
        const val TAG = "TariffBaseFragment"
    }

    /**
     * Set only from the fragment arguments in onActivityCreated; the headers, the click handler
     * and the server callbacks all read it afterwards.
     */
    private lateinit var consumptionType: ConsumptionType
    private lateinit var headerTxt: TextView
    private lateinit var offPeakTitleTxt: TextView
    private lateinit var offPeakDescriptionTxt: TextView
    private lateinit var changeTariffModeBtn: Button
    private lateinit var container: FrameLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_tariff_base, container, false)
        headerTxt = view.findViewById(R.id.estimation_textView)
        changeTariffModeBtn = view.findViewById(R.id.change_tariff_mode_button)
        // The onCreateView parameter named container shadows this field, so the field is assigned
        // through this.
        this.container = view.findViewById(R.id.container)

        // text5 and text6 hold the off-peak title and description, which are hidden for
        // non-electricity types.
        offPeakTitleTxt  = view.findViewById(R.id.text5)
        offPeakDescriptionTxt = view.findViewById(R.id.text6)

        // Open tutorial
        if (activity?.intent?.hasExtra("openTutorial") == true) {
            // Only the presence of the openTutorial extra on the host activity's intent is
            // checked, not its boolean value.
            TariffHelper.showTariffTutorialIfFirstTime(activity)
        }

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // get args
        arguments?.let {
            // The arguments must carry a serialized ConsumptionType under consumptionType. The
            // cast fails if the value has another type, and with no arguments nothing here sets
            // the field, which every following step reads.
            consumptionType = it.getSerializable("consumptionType") as ConsumptionType

            /* init estimation header */
            val consoType = Atlantic.APP_RESOURCES.getString(consumptionType.textLong)
            // The long text of the type, resolved through Atlantic.APP_RESOURCES, fills the energy
            // placeholder of the estimation header.
            headerTxt.text = StringUtils.formatString(R.string.tariff_consumption_estimation, Pair("energy", consoType))

        }

        /* init estimation header */
        val selectedItemText = getString(consumptionType.text).toLowerCase(Locale.getDefault())
        // Unlike the estimation header, this one uses the short text, lowercased in the device's
        // default locale, for the energy placeholder.
        initHeader(view, StringUtils.formatString(R.string.tariff_energy, Pair("energy", selectedItemText)))

        // Only electricity keeps the off-peak controls. INVISIBLE rather than GONE keeps the
        // hidden views' space in the layout, so the rest does not shift.
        if (consumptionType != ConsumptionType.Electricity) {
            offPeakTitleTxt.visibility = View.INVISIBLE
            offPeakDescriptionTxt.visibility = View.INVISIBLE
            changeTariffModeBtn.visibility = View.INVISIBLE
        }

        /* init tariff for the consumption type */
        TariffHelper.initTariffForConsumption(consumptionType)

        // Insert the fragment by replacing any existing fragment
        val fragment = TariffPriceEditFragment.newInstance(consumptionType, TariffMode.Base, isFullHours = false)
        // replace drops whatever is already in the container, so running this again does not stack
        // editors. The editor always starts in Base mode with isFullHours false.
        childFragmentManager.beginTransaction()
            .replace(R.id.container, fragment)
            .commit()

        /* configure Off peak hours mode btn */
        changeTariffModeBtn.setOnClickListener {
            // offPeakTariffFullHours is fetched with isFullHours = false and
            // offPeakTariffRestrictedHours with isFullHours = true. Both must be non-null to switch
            // mode directly.
            val offPeakTariffFullHours = TariffHelper.getOffPeakHoursTariff(consumptionType, isFullHours = false)
            val offPeakTariffRestrictedHours = TariffHelper.getOffPeakHoursTariff(consumptionType, isFullHours = true)
            // If either off-peak tariff is missing, the user must fill them in the editor first,
            // and no server call is made.
            if (offPeakTariffFullHours == null || offPeakTariffRestrictedHours == null) {
                // Set the default Tariffs
                val intent = Intent(activity, OffPeakHoursEditActivity::class.java)
                // The editor opens on the tariff with isFullHours false and with the tutorial
                // requested. The current activity is finished before the new one starts, so this
                // screen leaves the back stack.
                intent.putExtra("consumptionType", consumptionType)
                intent.putExtra("isFullHours", false)
                intent.putExtra("openTutorial", true)
                (activity as DefaultActivity).finish()
                (activity as DefaultActivity).startActivity(intent)
            } else {
                // Both tariffs exist, so the pricing can be switched without passing through the
                // editor.
                goToOffPeakHoursMode(offPeakTariffFullHours, offPeakTariffRestrictedHours)
            }
        }
    }

    /**
     * Builds an active off-peak pricing from the two tariffs, saves it, reloads pricings and only
     * then moves to the summary screen.
     */
    private fun goToOffPeakHoursMode(tariffFullHours: Tariff, tariffRestricted: Tariff) {
        // Nothing happens when no credentials are available; otherwise the lambda receives the
        // user and gateway ids used by both calls.
        MiddlewareHelper.ifHasCredentials { userId, gatewayId ->
            AnalyticsManager.getInstance().logEvent(AnalyticsEvent.TARIF_CHANGE)
            val loading = Atlantic.getLoadingScreen(requireContext())
            // The pricing lists the restricted-hours tariff before the full-hours one.
            val pricing = Pricing(TariffMode.OffPeakHours, consumptionType, listOf(tariffRestricted, tariffFullHours), active = true)
            loading.show()
            // The two calls run in sequence. Only when the set call succeeds does a get follow,
            // with forceRefresh true, before any navigation.
            ConsoSoapManager.startSetPricings(userId, gatewayId, pricing, object : SoapCallback<GetPricingsOutput> {
                override fun onSuccess(result: GetPricingsOutput?) {
                    ConsoSoapManager.startGetPricings(userId, gatewayId, object : SoapCallback<GetPricingsOutput> {
                        override fun onSuccess(result: GetPricingsOutput?) {
                            // The callback can arrive after the fragment is detached; it then
                            // returns before touching the loading screen or the activity.
                            if (!isAdded) return
                            loading.dismiss()
                            val intent = Intent(activity, OffPeakHoursSummaryActivity::class.java)
                            intent.putExtra("consumptionType", consumptionType)
                            // fromEdition is false because this path did not go through
                            // OffPeakHoursEditActivity.
                            intent.putExtra("fromEdition", false)
                            intent.putExtra("openTutorial", true)
                            (activity as DefaultActivity).finish()
                            (activity as DefaultActivity).startActivity(intent)
                        }

                        override fun onError(error: MiddlewareError) {
                            if (isAdded) {
                                loading.dismiss()
                                // Errors from either call dismiss the loading screen and show a
                                // snackbar anchored on the mode button, but only while the
                                // fragment is still added.
                                SnackBarHelper.showErrorSnackBar(changeTariffModeBtn, error)
                            }
                        }
                    }, forceRefresh = true)
                }

                override fun onError(error: MiddlewareError) {
                    if (isAdded) {
                        loading.dismiss()
                        SnackBarHelper.showErrorSnackBar(changeTariffModeBtn, error)
                    }
                }
            })
        }
    }
}
