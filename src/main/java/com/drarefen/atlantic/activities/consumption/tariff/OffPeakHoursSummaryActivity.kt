/*
 * Shows the summary fragment for one consumption type, with a toolbar title built from the type
 * passed in the launch extras. The up button goes to the tariff selection screen or to the main
 * screen, depending on how many consumptions TariffHelper reports.
 */
package com.drarefen.atlantic.activities.consumption.tariff

import android.content.Intent
import android.os.Bundle
import android.util.Pair
import android.view.MenuItem
import androidx.fragment.app.Fragment
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.activities.MainActivity
import com.drarefen.atlantic.fragments.consumption.tariff.OffPeakHoursSummaryFragment
import com.drarefen.atlantic.helpers.conso.TariffHelper
import com.drarefen.atlantic.middleware.model.output.ConsumptionType
import com.drarefen.atlantic.utils.StringUtils
import java.util.Locale

class OffPeakHoursSummaryActivity : DefaultActivity() {
    private var consumptionType: ConsumptionType? = null

    override fun getFragmentTag() = "OffPeakHoursSummary"

    /**
     * Without extras the title is the empty string and consumptionType stays null.
     */
    override fun getActivityTitle()
    = intent.extras?.let {
        consumptionType = it.getSerializable("consumptionType") as ConsumptionType
        // The type's text resource is lowercased with the default locale and substituted for the
        // "energy" placeholder of R.string.tariff_energy.
        StringUtils.formatString(R.string.tariff_energy, Pair("energy", getString(consumptionType!!.text).lowercase(Locale.getDefault())))
    } ?: ""

    override fun getFragment(bundle: Bundle?): Fragment = OffPeakHoursSummaryFragment()
        .apply {
            arguments = bundle
        }

    override fun shouldAddFragment() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_default)
        initToolbar(getActivityTitle())
        replaceFragment(getFragment(intent.extras))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            android.R.id.home -> {
                // When TariffHelper reports more than one consumption, up returns to
                // TariffSelectionActivity, and otherwise to MainActivity. FLAG_ACTIVITY_CLEAR_TOP
                // removes any activities above the target when it is already in the task.
                startActivity(Intent(this, if (TariffHelper.hasMultipleConso()) TariffSelectionActivity::class.java else MainActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                })
            }
        }
        // The superclass still receives the item after the new activity has been started.
        return super.onOptionsItemSelected(item)
    }
}
