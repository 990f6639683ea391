/*
 * Holds a daily time window from a start hour and minute to a stop hour and minute, with a label,
 * description and colour, and compares or merges such windows. It keeps its own copies of the
 * times, and its time setters write both the copy and the inherited TimeSlot field, so both stay
 * in step when changed through them. Comparisons either work on the raw hour and minute values or
 * build Calendars on today's date through getCalendar. merge() changes this slot in place.
 */
package com.drarefen.atlantic.models;

import com.drarefen.epos.models.TimeSlot;

import java.io.Serializable;
import java.util.Calendar;

public class AtlanticTimeSlot extends TimeSlot implements Serializable {
    private int mStartHour = 0;
    private int mStartMin = 0;
    private int mStopHour = 0;
    private int mStopMin = 0;
    private String mLabel;
    private String mDescription;
    private int mColor;

    /**
     * Copies times, label and description from any TimeSlot and adds the colour; the inherited
     * fields are left to the implicit no-argument superclass constructor.
     */
    public AtlanticTimeSlot(TimeSlot timeSlot, int color) {
        mStartHour = timeSlot.getStartHour();
        mStopHour = timeSlot.getStopHour();
        mStartMin = timeSlot.getStartMinute();
        mStopMin = timeSlot.getStopMinute();
        mLabel = timeSlot.getLabel();
        mDescription = timeSlot.getDescription();
        mColor = color;
    }

    public AtlanticTimeSlot() {
        super();
    }

    public AtlanticTimeSlot(int startHour, int startMin, int stopHour, int stopMin) {
        super(startHour, startMin, stopHour, stopMin);
        mStartHour = startHour;
        mStopHour = stopHour;
        mStartMin = startMin;
        mStopMin = stopMin;
    }

    public AtlanticTimeSlot(int startHour, int startMin, int stopHour, int stopMin, String label, String description, int color) {
        this(startHour, startMin, stopHour, stopMin);
        mLabel = label;
        mDescription = description;
        mColor = color;
    }

    @Override
    public boolean isEmpty() {
        return isEmpty(15);
    }

    @Override
    public int getStartHour() {
        return mStartHour;
    }

    @Override
    public int getStopHour() {
        return mStopHour;
    }

    public int getStartMin() {
        return mStartMin;
    }

    public int getStopMin() {
        return mStopMin;
    }

    public int getColor() {
        return mColor;
    }

    @Override
    public String getLabel() {
        return mLabel;
    }

    @Override
    public String getDescription() {
        return mDescription;
    }

    @Override
    public void setStartHour(int startHour) {
        mStartHour = startHour;
        super.setStartHour(startHour);
    }

    @Override
    public void setStopHour(int stopHour) {
        mStopHour = stopHour;
        super.setStopHour(stopHour);
    }

    public void setStartMin(int startMin) {
        mStartMin = startMin;
        super.setStartMinute(startMin);
    }

    public void setStopMin(int stopMin) {
        mStopMin = stopMin;
        super.setStopMinute(stopMin);
    }

    public void setColor(int color) {
        mColor = color;
    }

    /**
     * Only the local copy changes here, unlike the time setters, so the inherited label is not
     * updated.
     */
    @Override
    public void setLabel(String label) {
        mLabel = label;
    }

    @Override
    public void setDescription(String description) {
        mDescription = description;
    }

    /**
     * True only when this slot stops strictly before the other starts, e.g. 08:00-10:00 against
     * 10:30-12:00 gives true, against 10:00-12:00 false.
     */
    public boolean before(AtlanticTimeSlot slot) {
        return mStopHour< slot.getStartHour() || mStopHour == slot.getStartHour() && mStopMin < slot.getStartMin();
    }

    public boolean after(AtlanticTimeSlot slot) {
        return (mStartHour > slot.getStopHour() || mStartHour == slot.getStopHour() && mStartMin > slot.getStopMin());
    }

    /**
     * True when neither slot is strictly before or after the other, so touching slots count:
     * 08:00-10:00 and 10:00-11:00 are between each other.
     */
    public boolean between(AtlanticTimeSlot slot) {
        return !(before(slot) || after(slot));
    }

    public boolean overlap(AtlanticTimeSlot slot) {
        boolean result = false;
        Calendar calendarStart1 = getCalendar(mStartHour, mStartMin);
        Calendar calendarStop1 = getCalendar(mStopHour, mStopMin);
        Calendar calendarStart2 = getCalendar(slot.getStartHour(), slot.getStartMin());
        Calendar calendarStop2 = getCalendar(slot.getStopHour(), slot.getStopMin());
        // Strict intersection on today's Calendars; touching slots fail this test and are then
        // caught by between().
        if (calendarStart1.before(calendarStop2) && calendarStart2.before(calendarStop1))
            result = true;
        else if (between(slot))
            result = true;

        return result;
    }

    protected Calendar getCalendar(int hour, int minute) {
        // Starts from the current moment, so the date and the current seconds and milliseconds
        // stay in the result, and only hour and minute are replaced.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);

        return calendar;
    }

    /**
     * Today at the start time of the slot.
     */
    public Calendar getStartCalendar() {
        return getCalendar(mStartHour, mStartMin);
    }

    /**
     * Today at the stop time of the slot.
     */
    public Calendar getStopCalendar() {
        return getCalendar(mStopHour, mStopMin);
    }

    public boolean startBefore(AtlanticTimeSlot slot) {
        return getCalendar(mStartHour, mStartMin).before(getCalendar(slot.getStartHour(),
                slot.getStartMin()));
    }

    public boolean endsAfter(AtlanticTimeSlot slot) {
        return getCalendar(mStopHour, mStopMin).after(getCalendar(slot.getStopHour(),
                slot.getStopMin()));
    }

    /**
     * Widens this slot to cover both, keeping the earlier start and the later stop, e.g.
     * 09:00-11:00 merged with 08:30-10:00 becomes 08:30-11:00. Gaps are not checked, so slots that
     * do not meet also merge into one span.
     */
    public AtlanticTimeSlot merge(AtlanticTimeSlot slot) {

        if (slot.startBefore(this)) {
            setStartHour(slot.getStartHour());
            setStartMin(slot.getStartMin());
        }

        if (slot.endsAfter(this)) {
            setStopHour(slot.getStopHour());
            setStopMin(slot.getStopMin());
        }

        return this;
    }

    @Override
    public String toString() {
        // Raw numbers without padding, e.g. "Start = 8:5 Stop = 10:0".
        return "Start = " + mStartHour + ":" + mStartMin + " Stop = " + mStopHour + ":" + mStopMin;
    }

    public String toFriendlyString() {
        return valueToString(mStartHour) + ":" + valueToString(mStartMin) + " - " + valueToString(mStopHour) + ":" + valueToString(mStopMin);
    }

    @Override
    public boolean equals(Object obj) {
        // Equality and hashing are left to TimeSlot; colour is not compared here.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
