/*
 * Lets the user pick a start and an end time of day, checks them, and on a valid next click stores
 * them in AssistedTimeProgramHelper as wakeTime and bedTime before opening the unoccupied-days
 * step. onCreateView binds the views. onActivityCreated then fills the headers, inputs and hints,
 * copies the helper times into mStartCalendar and mEndCalendar, and makes each input open a time
 * picker. Each confirmed pick changes one calendar, rewrites its input and calls updateDisplay,
 * which runs hasError again to enable or disable the next button. The open methods supply texts,
 * stored values, calendars and checks, so overriding them changes what the same flow reads and
 * writes.
 */
package com.drarefen.atlantic.fragments.assistedtimeprogram

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Switch
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group

import com.google.android.material.textfield.TextInputLayout
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.activities.assistedtimeprogram.AssistedTimeProgramStepActivity
import com.drarefen.atlantic.activities.assistedtimeprogram.AssistedTimeProgramUnoccupiedDaysStepActivity
import com.drarefen.atlantic.extensions.ifNotNull
import com.drarefen.atlantic.helpers.assistedtimeprogram.AssistedTimeProgramHelper
import com.drarefen.atlantic.helpers.assistedtimeprogram.IAssistedTimeProgramHelper
import com.drarefen.atlantic.models.DeviceMode
import com.drarefen.atlantic.utils.DateUtils
import com.drarefen.atlantic.utils.StringUtils
import com.drarefen.atlantic.views.dialogs.CustomTimePickerDialog

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.math.abs

/**
 * The protected views and open methods are what a subclass can reach. The header texts and the
 * next button stay private to this class.
 */
open class AssistedTimeProgramDayLimitsStepFragment : AssistedTimeProgramStepFragment() {

    companion object {
        const val TAG = "AssistedTimeProgramDayLimitsStepFragment"
    }

    // UI
    protected lateinit var mTimeLineContainer: ConstraintLayout
    protected lateinit var mStartInput: TextInputLayout
    protected lateinit var mEndInput: TextInputLayout
    protected lateinit var mMiddayGroup: Group
    protected lateinit var mMiddayTimeLineGroup: Group
    protected lateinit var mMiddaySwitch: Switch
    protected lateinit var mMiddayStartTxt: TextView
    protected lateinit var mMiddayEndTxt: TextView
    protected lateinit var mDayLimitsGroup: Group
    protected lateinit var mPresenceLimitsGroup: Group
    protected lateinit var mSunriseTxt: TextView
    protected lateinit var mSunsetTxt: TextView
    protected lateinit var mDepartureTxt: TextView
    protected lateinit var mArrivalTxt: TextView

    private lateinit var mStartHeaderTxt: TextView
    private lateinit var mEndHeaderTxt: TextView
    private lateinit var mNextStepBtn: Button

    /**
     * Null until a time exists, either from the helper in initCalendars or from the first
     * confirmed pick. The next button starts disabled while either one is null.
     */
    var mStartCalendar: Calendar? = null
    var mEndCalendar: Calendar? = null

    var assistedTimeProgramHelper: IAssistedTimeProgramHelper = AssistedTimeProgramHelper

    /**
     * The 24-hour pattern used to write an input after a pick. It is lazy, so it is built on first
     * use with the default locale at that moment.
     */
    private val mDateFormat: SimpleDateFormat by lazy { SimpleDateFormat("HH:mm", Locale.getDefault()) }

    /**
     * Returned by getViewType. This class returns DAY_LIMITS.
     */
    enum class Type {
        DAY_LIMITS,
        PRESENCE_LIMITS
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_assisted_time_program_day_limits, container, false)
        // TIMELINE
        mTimeLineContainer = v.findViewById(R.id.image_layout)
        // HEADER
        mStartHeaderTxt = v.findViewById(R.id.header_1_textView)
        mEndHeaderTxt = v.findViewById(R.id.header_2_textView)
        // INPUTS
        mStartInput = v.findViewById(R.id.input_1)
        mEndInput = v.findViewById(R.id.input_2)
        // MIDDAY ATTENDANCE
        mMiddayGroup = v.findViewById(R.id.midday_group)
        mMiddayTimeLineGroup = v.findViewById(R.id.midday_timeline_group)
        mMiddaySwitch = v.findViewById(R.id.midday_attendance_switch)
        mMiddayStartTxt = v.findViewById(R.id.midday_start_value_textView)
        mMiddayEndTxt = v.findViewById(R.id.midday_end_value_textView)

        mNextStepBtn = v.findViewById(R.id.next_step_button)

        mDayLimitsGroup = v.findViewById(R.id.day_limits_group)
        mPresenceLimitsGroup = v.findViewById(R.id.presence_limits_group)

        // HOUR VALUES
        mSunriseTxt = v.findViewById(R.id.sunrise_value_textView)
        mSunsetTxt = v.findViewById(R.id.sunset_value_textView)
        mDepartureTxt = v.findViewById(R.id.departure_value_textView)
        mArrivalTxt = v.findViewById(R.id.arrival_value_textView)

        return v
    }

    /**
     * Fills the step placeholder of the title string with the step number of
     * WAKE_AND_BEDTIME_LIMITS.
     */
    override fun getFragmentTitle(): String =
            StringUtils.formatString(R.string.assisted_time_program_step, Pair("step", AssistedTimeProgramStepActivity.AssistedTimeProgramStep.WAKE_AND_BEDTIME_LIMITS.stepNb.toString()))

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The views read here must already be bound by onCreateView.
        mStartHeaderTxt.text = getStartHeaderText()
        mEndHeaderTxt.text = getEndHeaderText()

        mStartInput.editText?.setText(getStartValue())
        mEndInput.editText?.setText(getEndValue())

        mStartInput.editText?.hint = getStartHint()
        mEndInput.editText?.hint = getEndHint()

        mStartInput.editText?.setOnClickListener { showTimePickerDialog(true) }
        mEndInput.editText?.setOnClickListener { showTimePickerDialog(false) }

        // The calendars are read from the helper only here, right after the inputs show the same
        // helper times formatted.
        initCalendars()
        initHeaderView()

        // Only null checks happen here. The ordering and two-hour rules are first applied when
        // updateDisplay or goToNextStep calls hasError.
        mNextStepBtn.isEnabled = mStartCalendar != null && mEndCalendar != null
        mNextStepBtn.setOnClickListener {
            goToNextStep()
        }
    }

    /**
     * INVISIBLE, unlike GONE, keeps the presence group's space in the layout. The sunrise and
     * sunset texts are left unchanged when the helper has no time.
     */
    open fun initHeaderView() {
        mDayLimitsGroup.visibility = View.VISIBLE
        mPresenceLimitsGroup.visibility = View.INVISIBLE

        AssistedTimeProgramHelper.wakeTime?.let {
            mSunriseTxt.text = AssistedTimeProgramHelper.getFormattedTime(it)
        }
        AssistedTimeProgramHelper.bedTime?.let {
            mSunsetTxt.text = AssistedTimeProgramHelper.getFormattedTime(it)
        }
    }

    open fun getViewType(): Type {
        return Type.DAY_LIMITS
    }


    open fun initCalendars() {
        mStartCalendar = AssistedTimeProgramHelper.wakeTime
        mEndCalendar = AssistedTimeProgramHelper.bedTime
    }


    /**
     * Called after each confirmed pick. hasError also sets or clears the input errors as it runs.
     */
    open fun updateDisplay() {
        mNextStepBtn.isEnabled = !hasError()
        initHeaderView()
    }


    /**
     * Checks again, so a click cannot save times that fail hasError. On success it writes both
     * calendars back to the helper, then starts the next activity. The cast throws if the host
     * activity is not a DefaultActivity.
     */
    open fun goToNextStep() {
        if (hasError()) return

        // Save modifications
        AssistedTimeProgramHelper.wakeTime = mStartCalendar
        AssistedTimeProgramHelper.bedTime = mEndCalendar

        (activity as DefaultActivity).startActivity(Intent(activity, AssistedTimeProgramUnoccupiedDaysStepActivity::class.java))
    }


    open fun getStartValue(): String {
        return AssistedTimeProgramHelper.getFormattedTime(AssistedTimeProgramHelper.wakeTime)
    }

    open fun getEndValue(): String {
        return AssistedTimeProgramHelper.getFormattedTime(AssistedTimeProgramHelper.bedTime)
    }

    open fun getStartHeaderText(): String {
        return getString(R.string.assisted_time_program_start_day_comfort)
    }

    open fun getStartHint(): String {
        return getString(R.string.hour_of_sunrise)
    }

    /**
     * Any mode other than AUTO, a null mode included, gets the eco text.
     */
    open fun getEndHeaderText(): String {
        val deviceMode = AssistedTimeProgramHelper.deviceMode
        return when (deviceMode) {
            DeviceMode.AUTO -> getString(R.string.assisted_time_program_end_day_auto)
            else -> getString(R.string.assisted_time_program_end_day_eco)
        }
    }

    open fun getEndHint(): String {
        return getString(R.string.hour_of_sunset)
    }

    /**
     * hasError starts true when either calendar is null, and the checks below run only when both
     * exist. If both checks fail, the two-hour message replaces the ordering message on both
     * inputs.
     */
    open fun hasError(): Boolean {

        var hasError = mStartCalendar == null || mEndCalendar == null

        ifNotNull(mStartCalendar, mEndCalendar) { start, end ->

            if (isEndBeforeStart(start, end)) {
                hasError = true

                mStartInput.error = getString(R.string.prog_error_end_before_start)
                mEndInput.error = getString(R.string.prog_error_end_before_start)
            }

            // wake and bedtime must be separated by a minimum of two hours.
            if (abs((end.get(Calendar.HOUR_OF_DAY) * 60 + end.get(Calendar.MINUTE)) - (start.get(Calendar.HOUR_OF_DAY) * 60 + start.get(Calendar.MINUTE))) < 120) {
                hasError = true

                mStartInput.error = getString(R.string.assisted_time_program_bed_time_condition)
                mEndInput.error = getString(R.string.assisted_time_program_bed_time_condition)
            } else if (!hasError) {
                mStartInput.error = null
                mEndInput.error = null
            }
            // These final assignments replace whatever isEndBeforeStart set a moment earlier.
            mStartInput.isErrorEnabled = hasError
            mEndInput.isErrorEnabled = hasError
        }
        return hasError
    }

    /**
     * Compares full Date instants, so the date part counts as well as the time. An equal hour and
     * minute also counts as before. It sets the inputs' error display itself, which hasError then
     * overwrites.
     */
    protected fun isEndBeforeStart(start : Calendar, end : Calendar): Boolean {
        val endIsBeforeStart = end.time.before(start.time) || (start.get(Calendar.HOUR_OF_DAY) == end.get(Calendar.HOUR_OF_DAY) && start.get(Calendar.MINUTE) == end.get(Calendar.MINUTE))
        mStartInput.isErrorEnabled = endIsBeforeStart
        mEndInput.isErrorEnabled = endIsBeforeStart
        return endIsBeforeStart
    }

    /**
     * Changes the given calendar in place, so the date, seconds and milliseconds stay as they
     * were. The input then shows it as HH:mm.
     */
    private fun setCalendar(calendar: Calendar?, input: TextInputLayout, hour: Int, minute: Int) {
        calendar?.set(Calendar.HOUR_OF_DAY, hour)
        calendar?.set(Calendar.MINUTE, minute)
        input.editText?.setText(mDateFormat.format(calendar?.time))
    }

    private fun showTimePickerDialog(isStart: Boolean) {
        // The dialog opens only while the fragment has a context.
        context?.let { context ->
            val timerPickerDialog = CustomTimePickerDialog(context, object : CustomTimePickerDialog.CustomTimePickerDialogListener {
                override fun onConfirm(dialog: DialogInterface, hour: Int, minute: Int) {
                    // The picked minute goes through DateUtils.getClosestMinutes with 30, the same
                    // value given to setInterval, before it is stored.
                    val time = DateUtils.getClosestMinutes(30, minute)
                    if (isStart) {
                        // A first pick creates a calendar for the current moment, and then only
                        // its hour and minute are replaced.
                        if (mStartCalendar == null) mStartCalendar = Calendar.getInstance()
                        setCalendar(mStartCalendar, mStartInput, hour, time)
                    } else {
                        if (mEndCalendar == null) mEndCalendar = Calendar.getInstance()
                        setCalendar(mEndCalendar, mEndInput, hour, time)
                    }
                    // Runs before dismissing, so the errors and the button state reflect the new
                    // time.
                    updateDisplay()
                    dialog.dismiss()
                }

                override fun onCancel(dialog: DialogInterface) {
                    dialog.dismiss()
                }
            })

            // Set initial time to picker dialog
            var calendar = Calendar.getInstance()
            if (isStart) {
                if (mStartCalendar != null) {
                    calendar = mStartCalendar as Calendar
                }
            } else {
                if (mEndCalendar != null) {
                    calendar = mEndCalendar as Calendar
                }
            }

            timerPickerDialog.setHour(calendar.get(Calendar.HOUR_OF_DAY))
            timerPickerDialog.setMinute(calendar.get(Calendar.MINUTE))
            timerPickerDialog.setInterval(30)

            // The title reuses the hint text of the matching input.
            timerPickerDialog.setTitleText(if (isStart) getStartHint() else getEndHint())
            timerPickerDialog.show()
        }
    }
}
