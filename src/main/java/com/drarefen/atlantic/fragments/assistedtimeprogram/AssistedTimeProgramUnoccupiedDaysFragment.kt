/*
 * Runs the assisted time program step where the user ticks the days of the week when the home is
 * unoccupied. The ticked days are read from and written back to the shared
 * AssistedTimeProgramHelper.unoccupiedDays list. onCreateView binds seven checkboxes and the next
 * button. onActivityCreated then sets each box's checked state, staggers their fade-in and wires
 * the button. A click rebuilds the list from the boxes. With no day ticked, a progress fragment is
 * added to the host activity; otherwise the presence step activity starts.
 */
package com.drarefen.atlantic.fragments.assistedtimeprogram

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox

import com.daimajia.androidanimations.library.Techniques
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.activities.assistedtimeprogram.AssistedTimeProgramPresenceStepActivity
import com.drarefen.atlantic.activities.assistedtimeprogram.AssistedTimeProgramStepActivity
import com.drarefen.atlantic.fragments.pairing.PairingProgressFragment
import com.drarefen.atlantic.helpers.assistedtimeprogram.AssistedTimeProgramHelper
import com.drarefen.atlantic.middleware.model.DayOfWeek
import com.drarefen.atlantic.utils.AnimationUtils
import com.drarefen.atlantic.utils.StringUtils

class AssistedTimeProgramUnoccupiedDaysFragment: AssistedTimeProgramStepFragment() {
    /**
     * Index-aligned with daysChk: each name is compared with DayOfWeek.name when loading and
     * passed to DayOfWeek when saving, so both arrays must keep the same order.
     */
    private val days = arrayListOf("monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday")
    private lateinit var daysChk: Array<CheckBox>
    private lateinit var mNextBtn: Button

    override fun getFragmentTitle(): String = StringUtils.formatString(R.string.assisted_time_program_step, android.util.Pair<String, String>("step", AssistedTimeProgramStepActivity.AssistedTimeProgramStep.UNOCCUPIED_DAYS.stepNb.toString()))

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.fragment_assisted_time_program_unoccupied_days,
                container, false)
        // Order must follow days, Monday first, or boxes map to the wrong day.
        daysChk = arrayOf(
            v.findViewById(R.id.monday_checkBox),
            v.findViewById(R.id.tuesday_checkBox),
            v.findViewById(R.id.wednesday_checkBox),
            v.findViewById(R.id.thursday_checkBox),
            v.findViewById(R.id.friday_checkBox),
            v.findViewById(R.id.saturday_checkBox),
            v.findViewById(R.id.sunday_checkBox)
        )
        mNextBtn = v.findViewById(R.id.next_step_button)

        return v
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        var i = 0
        for (checkBox in daysChk) {
            checkBox.visibility = View.INVISIBLE
            // A box is checked when any saved day's name equals the string at the same index; for
            // example, a saved "friday" checks index 4.
            checkBox.isChecked = AssistedTimeProgramHelper.unoccupiedDays.map { it.name }.contains(days[i])
            // The delay grows by 100 ms per box, so Monday starts at 0 ms and Sunday at 600 ms,
            // and the boxes appear one after another.
            Handler().postDelayed({
                AnimationUtils.startDisplayTechnique(checkBox, Techniques.FadeInLeft, 200)
            }, i * 100.toLong())

            i++
        }

        mNextBtn.setOnClickListener {
            // Clearing first makes the list match exactly the current ticks, without entries left
            // from an earlier visit.
            AssistedTimeProgramHelper.unoccupiedDays.clear()
            var i = 0
            for (checkBox in daysChk) {
                if (checkBox.isChecked) {
                    AssistedTimeProgramHelper.unoccupiedDays.add(DayOfWeek(days[i]))
                }
                i++
            }
            // When no day is ticked, the presence step is skipped and an IN_PROGRESS progress
            // fragment is shown instead.
            if (AssistedTimeProgramHelper.unoccupiedDays.isEmpty()) {
                val progressFragment = AssistedTimeProgramProgressFragment()
                progressFragment.setStatus(PairingProgressFragment.ProgressStatus.IN_PROGRESS)
                (activity as DefaultActivity).addFragment(progressFragment, "AssistedTimeProgramProgressFragment")
            } else {
                (activity as DefaultActivity).startActivity(Intent(activity, AssistedTimeProgramPresenceStepActivity::class.java))
            }
        }
    }

    companion object {
        const val TAG = "AssistedTimeProgramUnoccupiedDaysFragment"
    }
}
