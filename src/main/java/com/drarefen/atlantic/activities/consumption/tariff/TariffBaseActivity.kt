package com.drarefen.atlantic.activities.consumption.tariff

import android.content.Intent
import android.os.Bundle
import android.util.Pair
import android.view.MenuItem
import androidx.fragment.app.Fragment
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.activities.MainActivity
import com.drarefen.atlantic.fragments.consumption.tariff.TariffBaseFragment
import com.drarefen.atlantic.helpers.conso.TariffHelper
import com.drarefen.atlantic.middleware.model.output.ConsumptionType
import com.drarefen.atlantic.utils.StringUtils
import java.util.Locale

/**
 * Hosts [TariffBaseFragment], the base (single-rate) tariff of the consumption type given in the
 * "consumptionType" extra. An "openTutorial" extra is read by the fragment from this activity's
 * intent.
 */
class TariffBaseActivity : DefaultActivity() {
    private var consumptionType: ConsumptionType? = null

    override fun getFragmentTag() = TariffBaseFragment.TAG

    override fun getActivityTitle()
    = intent.extras?.let {
        // The extras must carry a ConsumptionType under "consumptionType"; with no extras at all,
        // the title is an empty string.
        consumptionType = it.getSerializable("consumptionType") as ConsumptionType
        StringUtils.formatString(R.string.tariff_energy, Pair("energy", getString(consumptionType!!.text).lowercase(Locale.getDefault())))
    } ?: ""

    override fun getFragment(bundle: Bundle?): Fragment = TariffBaseFragment()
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
                // Up returns to tariff selection only when several consumption types exist, and
                // to the main screen otherwise.
                startActivity(Intent(this, if (TariffHelper.hasMultipleConso()) TariffSelectionActivity::class.java else MainActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                })
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
