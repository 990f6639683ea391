/*
 * Drives the step where the user sets the day's departure and return times and can opt into a
 * midday attendance slot. It extends the day-limits step fragment and fills that fragment's start
 * and end slots from the helper's departure and return calendars. updateDisplay shows or hides the
 * midday option using the helper's wake and bed times and the chosen times. hasError checks the
 * chosen times against each other, the midday window and the wake and bed times, writing messages
 * onto the two inputs. goToNextStep runs that check, stores the times and midday flag in the
 * helper, then pushes a progress fragment.
 */
package com.drarefen.atlantic.fragments.assistedtimeprogram

import android.os.Bundle
import android.util.Pair
import android.view.View
import com.drarefen.atlantic.R
import com.drarefen.atlantic.activities.DefaultActivity
import com.drarefen.atlantic.activities.assistedtimeprogram.AssistedTimeProgramStepActivity
import com.drarefen.atlantic.extensions.ifNotNull
import com.drarefen.atlantic.fragments.pairing.PairingProgressFragment
import com.drarefen.atlantic.utils.StringUtils
import java.util.Calendar

class AssistedTimeProgramPresenceLimitsFragment : AssistedTimeProgramDayLimitsStepFragment() {

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The switch only toggles the timeline. Its checked state is read later by updateDisplay,
        // hasError and goToNextStep.
        mMiddaySwitch.setOnCheckedChangeListener { _, isChecked ->
            mMiddayTimeLineGroup.visibility = if (isChecked) View.VISIBLE else View.GONE
        }

        /* initialize timeline hours for setup */
        mMiddayStartTxt.text = assistedTimeProgramHelper.getFormattedTime(getCalendar(12, 0))
        mMiddayEndTxt.text = assistedTimeProgramHelper.getFormattedTime(getCalendar(14, 0))

        updateDisplay()
    }

    /**
     * Keeps today's date and the current seconds and milliseconds. Only hour and minute are set,
     * which is all getFormattedTime needs for the labels.
     */
    private fun getCalendar(hourOfDay: Int, minuteOfDay: Int): Calendar {
        return Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, hourOfDay)
            set(Calendar.MINUTE, minuteOfDay)
        }
    }

    override fun updateDisplay() {
        super.updateDisplay()
        /* update display for midday attendance display */
        assistedTimeProgramHelper.run {
            // Runs only when both wake and bed times exist. The group is made visible when the
            // wake hour is 10 or earlier and bed is exactly 15:30 or any hour from 16. For
            // example, bed at 15:30 or 16:00 qualifies, but 15:00 or 15:45 does not.
            ifNotNull(wakeTime, bedTime) { wakeTime, bedTime ->
                if (wakeTime[Calendar.HOUR_OF_DAY] <= 10
                        && (bedTime[Calendar.HOUR_OF_DAY] == 15 && bedTime[Calendar.MINUTE] == 30
                                || bedTime[Calendar.HOUR_OF_DAY] > 15)) {
                    mMiddayGroup.visibility = View.VISIBLE
                }
                /* departure too late for the midday slot */
                val startCalendar = mStartCalendar
                // A departure of 10:30 or from 11:00 hides the group, but only while the switch is
                // off. Once the switch is on, the group stays visible.
                if (startCalendar != null
                        && (startCalendar[Calendar.HOUR_OF_DAY] == 10 && startCalendar[Calendar.MINUTE] == 30
                                || startCalendar[Calendar.HOUR_OF_DAY] > 10)
                        && !mMiddaySwitch.isChecked) {
                    mMiddayGroup.visibility = View.GONE
                }
                /* return too early for the midday slot */
                val endCalendar = mEndCalendar
                // A return with an hour of 14 or less (14:59 and earlier) hides the group, again
                // only while the switch is off.
                if (endCalendar != null
                        && (endCalendar[Calendar.HOUR_OF_DAY] <= 14
                                || endCalendar[Calendar.HOUR_OF_DAY] == 14 && endCalendar[Calendar.MINUTE] == 30)
                        && !mMiddaySwitch.isChecked) {
                    mMiddayGroup.visibility = View.GONE
                }
            }
        }
    }

    /**
     * hasError, the wake and return checks and goToNextStep all read these two fields.
     * goToNextStep writes them back to the helper.
     */
    override fun initCalendars() {
        mStartCalendar = assistedTimeProgramHelper.departureCalendar
        mEndCalendar = assistedTimeProgramHelper.returnCalendar
    }

    override fun initHeaderView() {
        super.initHeaderView()

        // Swaps the header from the day-limits summary to the presence summary. Each summary value
        // is filled only when the helper holds that calendar.
        mDayLimitsGroup.visibility = View.INVISIBLE
        mPresenceLimitsGroup.visibility = View.VISIBLE

        /* set values in summary */
        assistedTimeProgramHelper.departureCalendar?.let { departureCalendar ->
            mDepartureTxt.text = assistedTimeProgramHelper.getFormattedTime(departureCalendar)
        }

        assistedTimeProgramHelper.returnCalendar?.let { returnCalendar ->
            mArrivalTxt.text = assistedTimeProgramHelper.getFormattedTime(returnCalendar)
        }
    }

    /**
     * Inserts the PRESENCE_LIMITS step number into the string under the "step" key.
     */
    override fun getFragmentTitle(): String {
            return StringUtils.formatString(R.string.assisted_time_program_step,
                    Pair("step", AssistedTimeProgramStepActivity.AssistedTimeProgramStep.PRESENCE_LIMITS.stepNb.toString()))
        }

    override fun getStartValue(): String = assistedTimeProgramHelper.getFormattedTime(assistedTimeProgramHelper.departureCalendar)

    override fun getStartHeaderText(): String {
            return getString(R.string.assisted_time_program_unoccupied_room)
        }

    override fun getStartHint(): String {
            return getString(R.string.departure_time)
        }

    override fun getEndValue(): String = assistedTimeProgramHelper.getFormattedTime(assistedTimeProgramHelper.returnCalendar)

    override fun getEndHeaderText(): String {
            return getString(R.string.assisted_time_program_occupied_room)
        }

    override fun getEndHint(): String {
            return getString(R.string.return_time)
        }

    override fun getViewType(): AssistedTimeProgramDayLimitsStepFragment.Type = AssistedTimeProgramDayLimitsStepFragment.Type.PRESENCE_LIMITS

    override fun hasError(): Boolean {
        // Starts true when either time is missing. When both exist, the block below recomputes it
        // from scratch.
        var hasError = mStartCalendar == null || mEndCalendar == null

        ifNotNull(mStartCalendar, mEndCalendar) { startCalendar, endCalendar ->
            /* start time is always before end time */
            hasError = isEndBeforeStart(startCalendar, endCalendar)

            // The midday bounds are checked only when start and end are in order.
            if (!hasError) {
                /* no midday attendance time slot shared with presence time slot */
                if (mMiddaySwitch.isChecked) {

                    /* departure is always before midday start */
                    if ((startCalendar[Calendar.HOUR_OF_DAY] == 11
                                    && startCalendar[Calendar.MINUTE] == 30)
                            || startCalendar[Calendar.HOUR_OF_DAY] >= 12) {
                        // Fires for a departure of exactly 11:30 or any hour from 12. For example,
                        // 11:45 passes and 12:00 fails.
                        mStartInput.error = getString(R.string.assisted_time_program_midday_departure_condition)
                        hasError = true
                    } else {
                        mStartInput.error = null
                    }

                    /* arrival is always after midday end */
                    if (endCalendar[Calendar.HOUR_OF_DAY] <= 14) {
                        // Compares only the hour, so a return at 14:59 is rejected and 15:00 is
                        // accepted.
                        mEndInput.error = getString(R.string.assisted_time_program_midday_arrival_condition)
                        hasError = true
                    } else {
                        mEndInput.error = null
                    }
                }
            }

            /* start is never the same time as end */
            if (startCalendar[Calendar.HOUR_OF_DAY] == endCalendar[Calendar.HOUR_OF_DAY]
                    && startCalendar[Calendar.MINUTE] == endCalendar[Calendar.MINUTE]) {
                // This check runs whatever the order result. Equal hour and minute put the same
                // message on both inputs.
                val errorMsg = getString(R.string.assisted_time_program_departure_time_condition)
                mStartInput.error = errorMsg
                mEndInput.error = errorMsg
                hasError = true
            } else if (!mMiddaySwitch.isChecked || isEndBeforeStart(startCalendar, endCalendar)) {
                // Messages are cleared here only when the switch is off or end is before start.
                // With the switch on and a valid order, the midday messages set above are kept.
                mStartInput.error = null
                mEndInput.error = null
            }

            // The error display on both inputs follows the combined result of all checks above.
            mStartInput.isErrorEnabled = hasError
            mEndInput.isErrorEnabled = hasError
        }

        /* return and wake time clash */
        return hasError || hasReturnTimeError() || hasWakeTimeError()
    }

    /**
     * Because of the short-circuit in the return of hasError, this runs only when every earlier
     * check passed. Its clearing of mStartInput therefore cannot wipe an earlier message.
     */
    private fun hasWakeTimeError(): Boolean {
        var hasError = false
        // Uses the same order check as start and end, with the wake time in the start position and
        // the departure as the end.
        ifNotNull(assistedTimeProgramHelper.wakeTime, mStartCalendar) { wakeTime, departureTime ->
            hasError = isEndBeforeStart(wakeTime, departureTime)
            if (hasError) {
                mStartInput.error = getString(R.string.assisted_time_program_wake_time_condition)
            } else {
                mStartInput.error = null
            }
            mStartInput.isErrorEnabled = hasError
        }

        return hasError
    }

    private fun hasReturnTimeError(): Boolean {
        var hasError = false
        // Puts the return in the start position and bed time as the end, so a return that is not
        // before bed is flagged. This runs before the wake check.
        ifNotNull(assistedTimeProgramHelper.bedTime, mEndCalendar) { bedTime, returnTime ->
            hasError = isEndBeforeStart(returnTime, bedTime)

            if (hasError) {
                mEndInput.error = getString(R.string.assisted_time_program_return_time_condition)
            } else {
                mEndInput.error = null
            }
            mEndInput.isErrorEnabled = hasError
        }

        return hasError
    }

    override fun goToNextStep() {
        // Nothing is stored while any check fails. The helper is updated only after hasError
        // returns false.
        if (hasError()) {
            return
        }
        /* Store calendars */
        assistedTimeProgramHelper.departureCalendar = mStartCalendar
        assistedTimeProgramHelper.returnCalendar = mEndCalendar
        /* Store midday attendance */
        assistedTimeProgramHelper.middayAttendance = mMiddaySwitch.isChecked
        // The host must be a DefaultActivity, or the cast below throws ClassCastException.
        val progressFragment = AssistedTimeProgramProgressFragment()
        progressFragment.setStatus(PairingProgressFragment.ProgressStatus.IN_PROGRESS)
        (activity as DefaultActivity).addFragment(progressFragment, "AssistedTimeProgramProgressFragment")
    }

    companion object {

        /**
         * Fixed string matching the class name.
         */
        const val TAG = "AssistedTimeProgramPresenceLimitsFragment"
    }
}
