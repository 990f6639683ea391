/*
 * Lays out a vertical day timeline by stacking child views in an inner container, with each view's
 * top margin and height derived from its hours and minutes. Callers push configuration through the
 * setters and then call updateDisplay, which clears the container and rebuilds it. When slots
 * exist, fillWithEcoSlot first walks the list recursively, adding fixed-height eco fillers at the
 * start, in the gaps and after the last slot. Each slot view is then added on top with the shared
 * click listener. With no slots, a single full-day eco view is shown.
 */
package com.drarefen.atlantic.views.prog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.drarefen.atlantic.Atlantic;
import com.drarefen.atlantic.R;
import com.drarefen.atlantic.devices.IProgrammableDevice;
import com.drarefen.atlantic.helpers.TemperatureHelper;
import com.drarefen.atlantic.listeners.OnTimeSlotClickListener;
import com.drarefen.atlantic.models.AtlanticTimeSlot;
import com.drarefen.atlantic.utils.DimensionUtils;

import java.util.ArrayList;
import java.util.List;

public class PlanningView extends RelativeLayout {

    private Context mContext = null;
    private RelativeLayout mContainer = null;
    private float mHourHeight;
    private float mMinuteHeight;
    private float mTextViewHeight;
    private IProgrammableDevice mDevice;
    /**
     * Vertical shift applied to slot tops and heights so that slot edges line up with the hour
     * labels; it is recomputed on every updateDisplay.
     */
    private float mOffset = 0;
    private int mSelectedDay;
    /**
     * The setter replaces this with the caller's list, which may be null; updateDisplay treats
     * null like an empty list.
     */
    private List<AtlanticTimeSlot> mSlots = new ArrayList<AtlanticTimeSlot>();

    private OnTimeSlotClickListener mListener;
    /**
     * Raises the start threshold for the leading eco slot from 2 to 4 hours, but only on tablets.
     */
    private boolean isWeekView = false;

    public PlanningView(Context context) {
        super(context);
        init(context);
    }

    public PlanningView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PlanningView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            inflater.inflate(R.layout.planning_view, this);
        }
        // Stays null if the layout lacks this id, and updateDisplay then does nothing.
        mContainer = (RelativeLayout) findViewById(R.id.planning_view_container);
    }

    public void setHourHeight(float hourHeight) {
        mHourHeight = hourHeight;
        // Minute height is derived here, so it is only correct after this setter has been called;
        // before that both values are 0.
        mMinuteHeight = mHourHeight / 60;
    }

    public void setTextViewHeight(float height) {
        mTextViewHeight = height;
    }

    public void setDevice(IProgrammableDevice device) {
        mDevice = device;
    }

    public void setDay(int day) {
        mSelectedDay = day;
    }

    public void setTimeSlots(List<AtlanticTimeSlot> timeSlots) {
        this.mSlots = timeSlots;
    }

    public void setOnTimeSlotClickListener(OnTimeSlotClickListener listener) {
        this.mListener = listener;
    }

    public void setIsWeekView(boolean isWeekView) {
        this.isWeekView = isWeekView;
    }

    public int getDay() {
        return mSelectedDay;
    }

    public void updateDisplay() {

        if (mContainer == null) {
            return;
        }

        mContainer.removeAllViews();
        // Half the label height minus 3 dp in pixels; e.g. a 40 px label at density 2 gives 20 - 6
        // = 14 px.
        mOffset = mTextViewHeight / 2 - 3 * getResources().getDisplayMetrics().density;

        if (mSlots != null && mSlots.size() > 0) {
            // Eco fillers are added before the slot views, so later-added slot views are drawn
            // over any filler they overlap.
            fillWithEcoSlot(0); // Fill start

            for (AtlanticTimeSlot slot : mSlots) {

                float height;
                float top;

                // Within a single hour, the absolute value keeps the height non-negative even if
                // the stop minute precedes the start minute.
                if (slot.getStartHour() == slot.getStopHour()) {
                    height = mMinuteHeight * slot.getStopMin() - mMinuteHeight * slot.getStartMin();
                    height = Math.abs(height);
                } else {
                    // E.g. hourHeight 60 for 8:15 to 10:45 gives 60 * 2 + 45 - 15 = 150 px before
                    // the offset.
                    height = mHourHeight * (slot.getStopHour() - slot.getStartHour())
                            + mMinuteHeight * slot.getStopMin() - mMinuteHeight * slot.getStartMin();
                }
                height += mOffset;

                top = mHourHeight * slot.getStartHour() + mMinuteHeight * slot.getStartMin()
                        + mOffset;

                TimeSlotView timeSlotView = createTimeSlotView(
                        slot,
                        slot.getDescription(),
                        slot.getLabel(),
                        height,
                        top);
                timeSlotView.setTimeSlot(slot);
                timeSlotView.setOnTimeSlotClickListener(mListener);
                mContainer.addView(timeSlotView);
            }
        } else {
            createEmptySlot();
        }
    }

    private void createEmptySlot() {

        if (mDevice == null) {
            return;
        }

        float temperatureValue = mDevice.getProgEcoTemperature();
        String temperature = TemperatureHelper.convertToString(temperatureValue);

        // Only Float.MAX_VALUE blanks the text here, whereas fillWithEcoSlot also blanks
        // Float.MIN_VALUE.
        if (temperatureValue == Float.MAX_VALUE) {
            temperature = "";
        }

        float height = mHourHeight * 24;
        float top = 0;
        mContainer.addView(createTimeSlotView(
                null,
                mDevice.getProgEcoLabel(),
                temperature,
                height,
                top));
    }

    /**
     * Recursion advances one index per call, so stack depth grows with the number of slots. Every
     * filler gets a fixed 80 dp height rather than the size of the gap it fills.
     */
    private void fillWithEcoSlot(int index) {
        if (index >= mSlots.size()) {
            return;
        }

        AtlanticTimeSlot item = mSlots.get(index);
        AtlanticTimeSlot nextItem = null;

        float height = DimensionUtils.dp2px(getContext(), 80);

        float temperatureValue = mDevice.getProgEcoTemperature();
        String temperature = TemperatureHelper.convertToString(temperatureValue);

        // Both float extremes are treated as "no temperature" and shown as empty text.
        if (temperatureValue == Float.MAX_VALUE || temperatureValue == Float.MIN_VALUE) {
            temperature = "";
        } else if (temperatureValue == 0.424242F) {
            // Marker value for the "off" mode
            temperature = Atlantic.APP_RESOURCES.getString(R.string.mode_off);
        }

        if (index == 0) {

            // The first slot must start late enough to leave room for an eco slot
            int offsetHour = Atlantic.isTablet() && isWeekView ? 4 : 2;

            boolean fillStart = item.getStartHour() >= offsetHour;

            if (fillStart) {
                // Fill start
                // Eco from day begin to the first custom time slot
                mContainer.addView(createTimeSlotView(
                        null,
                        mDevice.getProgEcoLabel(),
                        temperature,
                        height,
                        0));
            }
        }

        if (index + 1 < mSlots.size()) {
            nextItem = mSlots.get(index + 1);
        } else {
            // A last slot ending exactly at 23:30 gets no trailing filler; any other end time
            // does.
            boolean fillEnd = item.getStopHour() != 23 || item.getStopMin() != 30;

            if (!fillEnd) {
                return;
            }
        }

        int minutes = 0; // Extra minutes added to the eco slot top
        if (nextItem != null) {

            boolean fillBetween;
            int diff;

            // A start minute of 0 counts as 60, so the difference is measured against the end of
            // the stop hour.
            diff = nextItem.getStartMin() == 0 ? 60 : nextItem.getStartMin();
            diff -= item.getStopMin();
            diff = Math.abs(diff);

            fillBetween = item.getStopHour() == nextItem.getStartHour();

            // E.g. 10:45 followed by 11:00 gives diff 15, so no filler is added. 10:45 followed by
            // 11:45 gives diff 0, so a filler is placed after the first slot. A next slot starting
            // in the same hour never gets a filler.
            if (fillBetween || nextItem.getStartHour() - item.getStopHour() <= 1 && diff != 0) {
                fillWithEcoSlot(index + 1);
                return;
            }
        }

        // Stop minutes off the half hour push the filler down 15 minutes; e.g. a stop at 10:45
        // places it at 11:00.
        if (item.getStopMin() % 30 != 0) {
            minutes += 15;
        }

        float top;
        top = mHourHeight * (item.getStopHour());
        top += mMinuteHeight * (item.getStopMin() + minutes);
        top += mOffset;
        mContainer.addView(createTimeSlotView(
                null,
                mDevice.getProgEcoLabel(),
                temperature,
                height,
                top));

        fillWithEcoSlot(index + 1); // Continue with the next slot
    }

    private TimeSlotView createTimeSlotView(
            AtlanticTimeSlot timeSlot,
            String label,
            String value,
            float height,
            float top) {
        TimeSlotView timeSlotView = new TimeSlotView(mContext);
        timeSlotView.setTimeSlotDay(mSelectedDay);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                (int) height);
        // Height and top are truncated to whole pixels, and the top is applied as a top margin
        // inside the container.
        layoutParams.setMargins(0, (int) top, 0, 0);
        timeSlotView.setLayoutParams(layoutParams);
        timeSlotView.init(timeSlot, label, value);

        return timeSlotView;
    }
}
