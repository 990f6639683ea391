/*
 * Shows one day of a programmable device's schedule as a week strip, a column of hour labels and a
 * planning view of time slots in a scroll view, with a line for the current time. The device,
 * pager position, ventilation program, mode and PAC index arrive through setters before display.
 * The device URL and selected day are saved in the instance state and restored through
 * DeviceManager. The layout runs in stages: the scroll view's first non-zero height sizes the time
 * line, and the time line's next layout builds the planning view and the time marker. Each rebuild
 * also reports the day to the pager's add-button listener.
 */
package com.drarefen.atlantic.fragments.prog;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.drarefen.atlantic.Atlantic;
import com.drarefen.atlantic.R;
import com.drarefen.atlantic.activities.DefaultActivity;
import com.drarefen.atlantic.activities.prog.ProgDetailWeekActivity;
import com.drarefen.atlantic.activities.prog.ProgEditActivity;
import com.drarefen.atlantic.devices.AtlanticAtlanticHeatRecoveryVentilation;
import com.drarefen.atlantic.devices.AtlanticPassAPCZone;
import com.drarefen.atlantic.devices.IProgrammableDevice;
import com.drarefen.atlantic.fragments.DefaultFragment;
import com.drarefen.atlantic.helpers.CalendarHelper;
import com.drarefen.atlantic.listeners.OnTimeSlotClickListener;
import com.drarefen.atlantic.managers.AnalyticsManager;
import com.drarefen.atlantic.managers.ProgrammationManager;
import com.drarefen.atlantic.models.AnalyticsEvent;
import com.drarefen.atlantic.models.AtlanticTimeSlot;
import com.drarefen.atlantic.utils.DimensionUtils;
import com.drarefen.atlantic.views.prog.PlanningView;
import com.drarefen.atlantic.views.prog.TimeLineView;
import com.drarefen.atlantic.views.prog.WeekView;
import com.drarefen.epos.device.Device;
import com.drarefen.epos.manager.DeviceManager;
import com.drarefen.epos.parsers.JSONTimeProgramForVentilationParser;

import java.util.Calendar;

public class ProgDetailFragment extends DefaultFragment implements OnTimeSlotClickListener {

    public static final String TAG = "ProgDetailFragment";
    private IProgrammableDevice mDevice;
    /**
     * Sent back through the add-button listener so the pager knows which page the day belongs to.
     */
    private int mPagerPosition;
    /**
     * Holds a Calendar DAY_OF_WEEK value when taken from the clock, for example 3 on a Tuesday,
     * and CalendarHelper converts it to a position for the week strip.
     */
    private int mSelectedDay;
    private FrameLayout mContentLayout;
    private WeekView mWeekView;
    private AppCompatImageView mWeekViewImage;
    private TimeLineView mTimeLineView;
    private PlanningView mPlanningView;
    private ScrollView mScrollView;

    private ProgDetailPagerFragment.OnUpdateAddButtonListener mListener;
    /**
     * Passed unchanged to the edit screen.
     */
    private String mVentilProgram;
    /**
     * Chooses which program's slots a heat recovery ventilation unit shows and whether they can be
     * edited; its index is also passed to the week screen.
     */
    private JSONTimeProgramForVentilationParser.VentilProgram modeToSee;

    /**
     * Stays -1 unless a zone index is set, and goes both to the zone slot lookup and to the edit
     * screen.
     */
    private int mPACEditIndex = -1;
    /**
     * Set by setDay or restored from the saved state, so the chosen day is kept instead of being
     * replaced by today.
     */
    private boolean isSelectedDayFromUser = false;
    /**
     * Skips a refresh on the first resume, when the layout callbacks build the planning view
     * anyway.
     */
    private boolean pausedOnce = false;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without a device nothing is saved, so after a restore mDevice stays null and
        // onActivityCreated returns early.
        if (mDevice == null) return;
        outState.putString("deviceUrl", ((Device) mDevice).getDeviceUrl());
        outState.putInt("selectedDay",mSelectedDay);
        outState.putBoolean("selectedDayFromUser", isSelectedDayFromUser);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_programmation_detail, container, false);
        mScrollView = view.findViewById(R.id.fragment_programmation_detail_scrollView);
        mContentLayout = view.findViewById(R.id.fragment_programmation_detail_content_layout);
        mWeekView = view.findViewById(R.id.fragment_programmation_detail_weekView);
        mTimeLineView = view.findViewById(R.id.fragment_programmation_detail_time_line_view);
        mPlanningView = view.findViewById(R.id.fragment_programmation_detail_planning_view);
        mWeekViewImage = view.findViewById(R.id.fragment_programmation_detail_calendar_imageView);

        if(savedInstanceState != null) {
            String deviceUrl = savedInstanceState.getString("deviceUrl");
            if(deviceUrl != null) {
                // The device is found again by URL because only the URL survives in the Bundle.
                mDevice = (IProgrammableDevice) DeviceManager.getInstance().getDeviceByUrl(deviceUrl);
            }
            mSelectedDay = savedInstanceState.getInt("selectedDay",0);
            isSelectedDayFromUser = savedInstanceState.getBoolean("selectedDayFromUser",false);
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without a device no listeners are attached and the views stay empty.
        if (mDevice == null) return;
        mWeekView.setVisibility(mDevice.isWeekViewRequired() ?  View.VISIBLE : View.INVISIBLE);

        if (!isSelectedDayFromUser) {
            Calendar calendar = Calendar.getInstance();
            mSelectedDay = calendar.get(Calendar.DAY_OF_WEEK);
        } else {
            mWeekView.updateSelectedDay(mSelectedDay);
        }
        mWeekView.setSelectedDay(CalendarHelper.getRelativeDayPosition(mSelectedDay));
        updateAddBtn(mSelectedDay);
        // The listener stays registered through layout passes with zero height and removes itself
        // only once the scroll view has a real height.
        mScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mScrollView.getHeight() > 0) {
                    mScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    mTimeLineView.setContentHeight(mScrollView.getHeight());
                    mTimeLineView.setHoursRange(1);
                    // The same 8 is later passed to getHourHeight, so slots and the time marker
                    // use the time line's scale.
                    mTimeLineView.setHoursNumber(8);
                    mTimeLineView.updateDisplay();
                    // Waits for the time line to lay out again after updateDisplay, so its hour
                    // and text heights match the new content height.
                    mTimeLineView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            mTimeLineView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            initPlanningView(mSelectedDay);
                            addCurrentTimeView();
                        }
                    });
                }
            }
        });
        mWeekViewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsManager.Companion.getInstance().logEvent(AnalyticsEvent.DAYS_WEEK_PROG_VIEW_CHANGE);
                Intent i = new Intent(getActivity(), ProgDetailWeekActivity.class);
                i.putExtra("deviceUrl", ((Device) mDevice).getDeviceUrl());
                i.putExtra("seeWeekView", true);
                if(modeToSee != null) {
                    i.putExtra("modeToSee", modeToSee.getIndex());
                }
                if(getActivity() != null)
                    getActivity().startActivity(i);
            }
        });
        mWeekView.setOnDayClickListener(onDayClickListener);
        mPlanningView.setOnTimeSlotClickListener(this);

    }

    public void setOnUpdateAddButtonListener(ProgDetailPagerFragment.OnUpdateAddButtonListener listener) {
        this.mListener = listener;
    }

    public void onAddClick() {
        goToDetailFragment(null, null);
    }

    /**
     * Rebuilds the day once the back stack is empty again, for example after a pushed fragment is
     * popped.
     */
    private FragmentManager.OnBackStackChangedListener backStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
        public void onBackStackChanged() {
            if (getActivity() != null && getActivity().getSupportFragmentManager().getBackStackEntryCount() == 0) {
                initPlanningView(mSelectedDay);
                updateAddBtn(mSelectedDay);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Only tablets listen for saves; the pausedOnce refresh in onResume covers a return from
        // another screen.
        if(Atlantic.isTablet()) {
            ProgrammationManager.getInstance().registerListener(mProgrammationListener);
        }
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().addOnBackStackChangedListener(backStackChangedListener);
        }
        if (pausedOnce) {
            initPlanningView(mSelectedDay);
            updateAddBtn(mSelectedDay);
            pausedOnce = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pausedOnce = true;
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().removeOnBackStackChangedListener(backStackChangedListener);
        }
        if(Atlantic.isTablet()) {
            ProgrammationManager.getInstance().unregisterListener(mProgrammationListener);
        }

    }

    /**
     * The day is stored, and the device is handed to the planning view, before the null check.
     */
    private void initPlanningView(int day) {
        this.mSelectedDay = day;
        mPlanningView.setDevice(mDevice);
        if (mDevice == null) return;
        if (mDevice instanceof AtlanticAtlanticHeatRecoveryVentilation) {
            // Only heat recovery ventilation units change mIsEditable, which is true for PROG_1 or
            // PROG_2 only; other devices keep the initial true.
            mIsEditable = modeToSee == JSONTimeProgramForVentilationParser.VentilProgram.PROG_1 || modeToSee == JSONTimeProgramForVentilationParser.VentilProgram.PROG_2;
            mPlanningView.setTimeSlots(((AtlanticAtlanticHeatRecoveryVentilation) mDevice).getTimeSlots(this.mSelectedDay, modeToSee));
        }
        else if (mDevice instanceof AtlanticPassAPCZone && ((AtlanticPassAPCZone) mDevice).isZoneControl())
            mPlanningView.setTimeSlots(((AtlanticPassAPCZone) mDevice).getTimeSlots(mSelectedDay, mPACEditIndex));
        else
            mPlanningView.setTimeSlots(mDevice.getTimeSlots(this.mSelectedDay));
        // Must run after the time line has laid out, or the planning view gets heights from an
        // unsized time line.
        mPlanningView.setHourHeight(mTimeLineView.getHourHeight(8));
        mPlanningView.setTextViewHeight(mTimeLineView.getTextViewHeight());
        mPlanningView.updateDisplay();
    }

    private ProgrammationManager.ProgrammationListener mProgrammationListener = new ProgrammationManager.ProgrammationListener() {
        @Override
        public void onProgSaveSuccess() {
            initPlanningView(mSelectedDay);
            updateAddBtn(mSelectedDay);
        }

        @Override
        public void onProgSaveFail() {

        }

        @Override
        public void onProgCopySuccess(boolean withErrors) {

        }

        @Override
        public void onProgCopyFail() {

        }

    };

    private void addCurrentTimeView() {
        if (getContext() == null) return;
        View view = new View(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) DimensionUtils.dp2px(getContext(), 2));
        final Calendar calendar = Calendar.getInstance();
        final int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        final int minute = calendar.get(Calendar.MINUTE);
        final float hourHeight = mTimeLineView.getHourHeight(8);
        final float textOffset = mTimeLineView.getTextViewHeight() / 2f;
        // Posted so the scroll happens after the pending layout. Hours before 8 keep the top, 8 to
        // 15 scroll to the 8 o'clock row, and 16 or later scroll to the 16 o'clock row.
        mScrollView.post(new Runnable() {
            @Override
            public void run() {
                if (currentHour >= 8 && currentHour < 16) mScrollView.scrollTo(0, (int) hourHeight * 8);
                else if (currentHour >= 16) mScrollView.scrollTo(0, (int) hourHeight * 16);
            }
        });
        // Example: at 14:30 with an hourHeight of 100 px and a textOffset of 10 px, the top margin
        // is 1400 + 50 + 10 = 1460 px.
        params.setMargins(0, (int) ((currentHour * hourHeight) + (minute * (hourHeight / 60)) + textOffset), 0, 0);
        view.setLayoutParams(params);
        view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.programmation_current_time_color));
        // Each call adds a new marker view, and only the time line's one-shot layout callback
        // calls it.
        mContentLayout.addView(view);
    }

    public void setDevice(IProgrammableDevice iProgrammableDevice) {
        this.mDevice = iProgrammableDevice;
    }

    public int getSelectedDay() {
        return mSelectedDay;
    }

    private void updateAddBtn(int selectedDay) {
        if (mListener != null) mListener.updateButton(mPagerPosition, selectedDay);
    }

    private WeekView.OnDayClickListener onDayClickListener = new WeekView.OnDayClickListener() {
        @Override
        public void onDayClick(int day) {
            mSelectedDay = day;
            updateAddBtn(mSelectedDay);
            initPlanningView(mSelectedDay);
        }

        @Override
        public void onDayCheckChange(int day, boolean isChecked) {

        }
    };

    private void goToDetailFragment(AtlanticTimeSlot timeSlot, View view) {
        if (getActivity() == null) return;
        Intent i = new Intent(getActivity(), ProgEditActivity.class);
        i.putExtra("selectedDay", mSelectedDay);
        i.putExtra("deviceUrl", ((Device) mDevice).getDeviceUrl());
        i.putExtra("timeSlot", timeSlot);
        i.putExtra("ventilProgram", mVentilProgram);
        i.putExtra("pacEditIndex", mPACEditIndex);
        // With onAddClick both arguments are null, so the check on view skips the timeSlot calls.
        // A plain start is used before Lollipop, without a tapped view, or for slots spanning 9 or
        // more hours; other cases use the shared transition.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || view == null || (Math.abs(timeSlot.getStopHour() - timeSlot.getStartHour()) >= 9)) {
            getActivity().startActivity(i);
        } else {
            ((DefaultActivity) getActivity()).startActivityWithSharedTransition(i, view, "prog_detail_transition");
        }
    }

    @Override
    public void onTimeSlotClick(AtlanticTimeSlot timeSlot, View view, int index) {
        // A tap opens the edit screen only if the device allows slot editing and the current mode
        // is editable.
        if (mDevice.canEditSlot() && mIsEditable) {
            goToDetailFragment(timeSlot, view);
        }
    }

    public void setVentilProgram(String ventilProgram) {
        this.mVentilProgram = ventilProgram;
    }

    public void setModeToSee(JSONTimeProgramForVentilationParser.VentilProgram modeToSee) {
        this.modeToSee = modeToSee;
    }

    public void setPACEditIndex(int PACEditIndex) {
        this.mPACEditIndex = PACEditIndex;
    }

    public void setPagerPosition(int position) {
        this.mPagerPosition = position;
    }

    private boolean mIsEditable = true;

    /**
     * Marks the day as chosen, so onActivityCreated uses it instead of today's day.
     */
    public void setDay(int currentDay) {
        this.isSelectedDayFromUser = true;
        this.mSelectedDay = currentDay;
    }
}
