package com.drarefen.epos.models;

import com.drarefen.epos.parsers.JSONTimeProgramParser;

import java.io.Serializable;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A time range of one day, from start hour and minute to stop hour and minute. A stop of 24:00
 * is the end of the day.
 * <p>
 * The computations here read the times through {@link #getStartHour()}, {@link #getStartMin()},
 * {@link #getStopHour()} and {@link #getStopMin()}, so subclasses that keep their own copies of the
 * times are read from those copies.
 */
public class TimeSlot implements Serializable {

    protected int mStartHour;
    protected int mStartMinute;
    protected int mStopHour;
    protected int mStopMinute;
    protected String mLabel;
    protected String mDescription;
    protected JSONTimeProgramParser.AutoProgramMode mAutoProgramMode = JSONTimeProgramParser.AutoProgramMode.NONE;

    public TimeSlot() {
    }

    public TimeSlot(int startHour, int startMinute, int stopHour, int stopMinute) {
        mStartHour = startHour;
        mStartMinute = startMinute;
        mStopHour = stopHour;
        mStopMinute = stopMinute;
    }

    public TimeSlot(int startHour, int startMinute, int stopHour, int stopMinute, String label, String description) {
        this(startHour, startMinute, stopHour, stopMinute);
        mLabel = label;
        mDescription = description;
    }

    public int getStartHour() {
        return mStartHour;
    }

    public void setStartHour(int startHour) {
        mStartHour = startHour;
    }

    /**
     * Same as {@link #getStartMin()}.
     */
    public int getStartMinute() {
        return getStartMin();
    }

    public int getStartMin() {
        return mStartMinute;
    }

    public void setStartMinute(int startMinute) {
        mStartMinute = startMinute;
    }

    public int getStopHour() {
        return mStopHour;
    }

    public void setStopHour(int stopHour) {
        mStopHour = stopHour;
    }

    /**
     * Same as {@link #getStopMin()}.
     */
    public int getStopMinute() {
        return getStopMin();
    }

    public int getStopMin() {
        return mStopMinute;
    }

    public void setStopMinute(int stopMinute) {
        mStopMinute = stopMinute;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    /**
     * The mode of the auto program this slot was read from.
     */
    public JSONTimeProgramParser.AutoProgramMode getAutoProgramMode() {
        return mAutoProgramMode;
    }

    public void setAutoProgramMode(JSONTimeProgramParser.AutoProgramMode autoProgramMode) {
        mAutoProgramMode = autoProgramMode;
    }

    /**
     * Minutes from the start to the stop; negative when the stop is before the start.
     */
    private int getDurationInMinutes() {
        return getStopHour() * 60 + getStopMin() - (getStartHour() * 60 + getStartMin());
    }

    /**
     * True when the slot has no length: it stops where it starts, or before.
     */
    public boolean isEmpty() {
        return isEmpty(1);
    }

    /**
     * True when the slot lasts less than minDuration minutes.
     */
    public boolean isEmpty(int minDuration) {
        return getDurationInMinutes() < minDuration;
    }

    /**
     * True when the slot starts strictly after hour:minute.
     */
    public boolean isAfter(int hour, int minute) {
        return getStartHour() > hour || (getStartHour() == hour && getStartMin() > minute);
    }

    /**
     * The slot as a time program sends and reads it: {"start": "HH:MM", "end": "HH:MM"}.
     */
    public JSONObject toI2GJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(JSONTimeProgramParser.KEY_START, valueToString(getStartHour()) + ":" + valueToString(getStartMin()));
            jsonObject.put(JSONTimeProgramParser.KEY_END, valueToString(getStopHour()) + ":" + valueToString(getStopMin()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * The value on two digits at least, e.g. 7 gives "07".
     */
    public static String valueToString(int value) {
        return String.format(Locale.US, "%02d", value);
    }

    @Override
    public String toString() {
        return valueToString(getStartHour()) + ":" + valueToString(getStartMin()) + "-"
                + valueToString(getStopHour()) + ":" + valueToString(getStopMin());
    }
}
