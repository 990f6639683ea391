/*
 * Serves as the base for every assisted time program step. onCreate sets the default layout,
 * titles the toolbar with the subclass's step number, and shows the subclass's fragment built from
 * the intent extras. A menu entry lets the user leave the program after confirming, which closes
 * the step and opens the pairing progress screen marked as successful.
 */
package com.drarefen.atlantic.activities.assistedtimeprogram

import android.content.Intent
import android.os.Bundle
import android.util.Pair
import android.view.Menu
import android.view.MenuItem

import androidx.appcompat.app.AlertDialog

import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.activities.pairing.PairingProgressActivity
import com.drarefen.atlantic.utils.StringUtils

abstract class AssistedTimeProgramStepActivity: DefaultActivity() {

    /**
     * stepNb is the number shown in the title, running from 1 for MODE to 5 for PRESENCE_LIMITS.
     */
    enum class AssistedTimeProgramStep(val stepNb:  Int) {
        MODE(1),
        TEMPERATURE(2),
        WAKE_AND_BEDTIME_LIMITS(3),
        UNOCCUPIED_DAYS(4),
        PRESENCE_LIMITS(5);
    }

    abstract val step : AssistedTimeProgramStep

    override fun shouldAddFragment(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_default)
        initToolbar(activityTitle)

        replaceFragment(getFragment(intent.extras))
    }

    override fun getActivityTitle(): String {
        // The step number fills the "step" placeholder of the format string; for example,
        // TEMPERATURE puts in "2". Any exception is printed and gives an empty title.
        return try {
            StringUtils.formatString(R.string.assisted_time_program_step, Pair("step", step.stepNb.toString()))
        } catch(exception: Exception) {
            exception.printStackTrace()
            ""
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_assisted_program, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item : MenuItem): Boolean {
        if (item.itemId == R.id.assisted_program_leave) {
            AlertDialog.Builder(this)
                .setTitle(R.string.caution)
                .setMessage(R.string.assisted_time_program_leave_confirm)
                .setPositiveButton(R.string.ok) { dialog, _ ->
                    dialog.dismiss()

                    // The step is finished first, then the pairing progress activity is started
                    // with success set to true and the device pairing success message.
                    finish()

                    startActivity(Intent(this, PairingProgressActivity::class.java).apply {
                        putExtra("success", true)
                        putExtra("message", getString(R.string.pairing_success_device))
                    })
                }.show()
        }

        return super.onOptionsItemSelected(item)
    }
}
