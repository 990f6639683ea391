/*
 * Builds a weekly schedule grid with an hour time line, one planning view per day filled with the
 * device's time slots, and a line at the current time. Callers set the device, and optionally a
 * ventilation program, and then call updateDisplay. That call waits for layout through two posted
 * tasks before it sizes the time line and fills each day. Every hour height is the content height
 * divided by the shared hour count, so the time line, planning views and current-time line use one
 * scale. On tablets, tapping a slot opens the program detail screen unless content clicks are
 * turned off.
 */
package com.drarefen.atlantic.views.prog;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.drarefen.atlantic.Atlantic;
import com.drarefen.atlantic.R;
import com.drarefen.atlantic.activities.prog.ProgDetailActivity;
import com.drarefen.atlantic.devices.AtlanticAtlanticHeatRecoveryVentilation;
import com.drarefen.atlantic.devices.IProgrammableDevice;
import com.drarefen.atlantic.helpers.CalendarHelper;
import com.drarefen.atlantic.listeners.OnTimeSlotClickListener;
import com.drarefen.atlantic.models.AtlanticTimeSlot;
import com.drarefen.atlantic.utils.DimensionUtils;
import com.drarefen.atlantic.utils.ProgCalendarViewUtils;
import com.drarefen.epos.device.Device;
import com.drarefen.epos.parsers.JSONTimeProgramForVentilationParser;

import java.util.Calendar;

/**
 * Class for programmation week views
 * Contains a planning view per day, a time line view with hours numeric values
 */
public class ProgWeeklyView extends RelativeLayout implements OnTimeSlotClickListener{

    /**
     * Static, so it is shared by every instance: init raises it to 26 on tablets and it stays 26
     * for later instances; it is the divisor for every hour height.
     */
    private static int HOURS_NUMBER = 25;

    private TimeLineView mTimeLineView;
    private LinearLayout mContentLayout;
    private PlanningView mMondayPlanningView
            ,mTuesdayPlanningView
            ,mWednesdayPlanningView
            ,mThursdayPlanningView
            ,mFridayPlanningView
            ,mSaturdayPlanningView
            ,mSundayPlanningView;

    private LinearLayout mWeekViewHoursLinesLayout;

    private IProgrammableDevice mDevice;

    private PlanningView[] mPlanningViews;

    private JSONTimeProgramForVentilationParser.VentilProgram modeToSee;

    private boolean isContentClickable = true;

    private View mCurrentTimeView;

    /**
     * Each id is also the index into mPlanningViews, which puts Sunday at 0.
     */
    private enum DAYS {
        MONDAY(1),
        TUESDAY(2),
        WEDNESDAY(3),
        THURSDAY(4),
        FRIDAY(5),
        SATURDAY(6),
        SUNDAY(0);

        private int id;

        DAYS(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    public ProgWeeklyView(Context context) {
        super(context);
        init(context);
    }

    public ProgWeeklyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ProgWeeklyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {

        if (Atlantic.isTablet()) {
            HOURS_NUMBER = 26;
        }

        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater != null) {
            layoutInflater.inflate(R.layout.prog_weekly_view, this);
        }

        //get view ids
        mContentLayout =  findViewById(R.id.fragment_programmation_week_detail_content_layout);
        mTimeLineView =  findViewById(R.id.fragment_programmation_week_detail_time_line_view);
        mMondayPlanningView = findViewById(R.id.fragment_programmation_week_monday);
        mTuesdayPlanningView = findViewById(R.id.fragment_programmation_week_tuesday);
        mWednesdayPlanningView = findViewById(R.id.fragment_programmation_week_wenesday);
        mThursdayPlanningView =  findViewById(R.id.fragment_programmation_week_thursday);
        mFridayPlanningView =  findViewById(R.id.fragment_programmation_week_friday);
        mSaturdayPlanningView = findViewById(R.id.fragment_programmation_week_saturday);
        mSundayPlanningView =  findViewById(R.id.fragment_programmation_week_sunday);
        mWeekViewHoursLinesLayout = findViewById(R.id.week_view_hours_lines);
    }

    public void setContentClickable(boolean contentClickable) {
        isContentClickable = contentClickable;
    }

    /**
     * Look sundayPlanningView param:
     * 1=>Monday, 6=>Saturday, 0=>Sunday
     */
    public void updateDisplay() {
        // Ordered so each index equals a DAYS id, with Sunday first; the array is rebuilt on every
        // call.
        mPlanningViews = new PlanningView[] {
                mSundayPlanningView,
                mMondayPlanningView,
                mTuesdayPlanningView,
                mWednesdayPlanningView,
                mThursdayPlanningView,
                mFridayPlanningView,
                mSaturdayPlanningView
        };

        initTimeLineView();

        // Only tablets register this view as the slot listener, so on phones onTimeSlotClick is
        // never reached through these planning views.
        if (Atlantic.isTablet()) {
            for (PlanningView planningView : mPlanningViews) {
                planningView.setOnTimeSlotClickListener(this);
                planningView.setIsWeekView(true);
            }
        }
    }

    private void initTimeLineView() {
        //we need to wait for layout to be created, then we can have container height
        mContentLayout.post(new Runnable() {
            @Override
            public void run() {
                // Runs after the layout pass, so the height is measured; read earlier it would be
                // 0 and every hour height would be 0.
                mTimeLineView.setContentHeight(mContentLayout.getHeight());
                // Must be non-zero before the time line's updateDisplay, which takes the hour
                // modulo this step when it hides labels.
                mTimeLineView.setHoursRange(2);
                mTimeLineView.setHoursNumber(HOURS_NUMBER);
                mTimeLineView.updateDisplay();

                // Queued on the time line so it runs after the time line has the content height
                // and hour count that the planning views read from it.
                mTimeLineView.post(new Runnable() {
                    @Override
                    public void run() {
                        for (DAYS day : DAYS.values()) {
                            // The day passed is id + 1, so Sunday is 1, Monday is 2 and Saturday
                            // is 7, the same values as the java.util.Calendar day constants.
                            initPlanningView(day.getId()+1, mPlanningViews[day.getId()]);
                        }
                        new ProgCalendarViewUtils().init(getContext(),mTimeLineView,mWeekViewHoursLinesLayout,mContentLayout);
                        addCurrentTimeView();
                    }
                });
            }
        });
    }

    /**
     * The device is read when the posted task runs, so setDevice may come after updateDisplay as
     * long as it comes before that task; with no device the day stays unfilled.
     */
    private void initPlanningView(int day, PlanningView planningView) {
        if (mDevice == null) {
            return;
        }
        // Only this device type is filtered by modeToSee, which may still be null here.
        if (mDevice instanceof AtlanticAtlanticHeatRecoveryVentilation) {
            planningView.setTimeSlots(((AtlanticAtlanticHeatRecoveryVentilation) mDevice).getTimeSlots(day, modeToSee));
        } else {
            planningView.setTimeSlots(mDevice.getTimeSlots(day));
        }
        planningView.setDay(day);
        planningView.setDevice(mDevice);
        // getHourHeight also stores HOURS_NUMBER as the time line's hour count before dividing.
        planningView.setHourHeight(mTimeLineView.getHourHeight(HOURS_NUMBER));
        planningView.setTextViewHeight(mTimeLineView.getTextViewHeight());
        planningView.updateDisplay();
    }

    /**
     * Method to get current time and display a line at its position
     */
    private void addCurrentTimeView() {
        // Removes the previous line so repeated updateDisplay calls do not stack several lines.
        if (mCurrentTimeView != null) {
            mContentLayout.removeView(mCurrentTimeView);
        }
        View view = new View(getContext());
        mCurrentTimeView = view;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                (int)DimensionUtils.dp2px(getContext(), 2));

        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        // Example: a content height of 1250 over 25 hours gives 50 per hour; at 14:30 that is
        // 50*14 + 50/60*30 = 725, plus half a 20 px label height, which gives 735.
        float cursorPos = mTimeLineView.getHourHeight(HOURS_NUMBER)
                * hour + mTimeLineView.getHourHeight(HOURS_NUMBER) / 60
                * minute + mTimeLineView.getTextViewHeight() /2;

        layoutParams.setMargins(0, (int) cursorPos, 0, 0);

        view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.programmation_current_time_color));
        view.setLayoutParams(layoutParams);
        mContentLayout.addView(view);
    }

    public void setDevice(IProgrammableDevice device) {
        mDevice = device;
    }

    public void setModeToSee(JSONTimeProgramForVentilationParser.VentilProgram modeToSee) {
        this.modeToSee = modeToSee;
    }

    @Override
    public void onTimeSlotClick(AtlanticTimeSlot slot, View senderView, int day) {
        if (!isContentClickable) {
            return;
        }
        Intent intent = new Intent(getContext(), ProgDetailActivity.class);
        // The cast requires mDevice to also be a Device, and it must be set.
        intent.putExtra("deviceUrl", ((Device) mDevice).getDeviceUrl());
        intent.putExtra("seeProgDetails", true);
        intent.putExtra("selectedDay", CalendarHelper.getRelativeDayPosition(day));
        intent.putExtra("seeActualDay", true);
        // The extra is left out when no program is chosen.
        if (modeToSee != null) {
            intent.putExtra("modeToSee", modeToSee.getIndex());
        }
        getContext().startActivity(intent);
    }
}
