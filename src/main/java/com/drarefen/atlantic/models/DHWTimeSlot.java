/*
 * Extends the daily time slot with a slot type read from its label, and with overlap and duration
 * logic for slots that may run past midnight. A slot whose stop hour is below its start hour is
 * read as ending the next day. overlap() shifts Calendars by a day to compare such slots, while
 * getDuration() and getCalendarDiff() add a day to the stop before subtracting.
 */
package com.drarefen.atlantic.models;

import com.drarefen.atlantic.utils.DateUtils;
import com.drarefen.epos.utils.StringUtils;

import java.util.Calendar;

public class DHWTimeSlot extends AtlanticTimeSlot {
    private DHWSlotType slotType = DHWSlotType.unknown;

    public DHWTimeSlot(int startHour, int startMinute, int stopHour, int stopMinute) {
        super(startHour, startMinute, stopHour, stopMinute);
    }

    public DHWTimeSlot(AtlanticTimeSlot timeSlot) {
        super(timeSlot.getStartHour(), timeSlot.getStartMin(), timeSlot.getStopHour(), timeSlot.getStopMin());
        setLabel(timeSlot.getLabel());
        setDescription(timeSlot.getDescription());
        // The label decides the type, so a label such as "slot1" gives slot1 and any other label
        // gives unknown.
        slotType = DHWSlotType.fromValue(timeSlot.getLabel());
    }

    /**
     * Spans from the first slot's start to the second slot's stop, taking label, description and
     * type from the first.
     */
    public DHWTimeSlot(AtlanticTimeSlot startSlot, AtlanticTimeSlot stopSlot) {
        super(startSlot.getStartHour(), startSlot.getStartMin(), stopSlot.getStopHour(), stopSlot.getStopMin());
        setLabel(startSlot.getLabel());
        setDescription(startSlot.getDescription());
        slotType = DHWSlotType.fromValue(startSlot.getLabel());
    }

    public DHWSlotType getSlotType() {
        return slotType;
    }

    public void setSlotType(DHWSlotType slotType) {
        this.slotType = slotType;
    }

    @Override
    public boolean overlap(AtlanticTimeSlot slot) {
        Calendar calendarStart1 = getCalendar(getStartHour(), getStartMin());
        Calendar calendarStop1 = getCalendar(getStopHour(), getStopMin());
        Calendar calendarStart2 = getCalendar(slot.getStartHour(), slot.getStartMin());
        Calendar calendarStop2 = getCalendar(slot.getStopHour(), slot.getStopMin());

        // Add 1 day if the stop hour is before the start hour (E.g. start at 10:00 and stop at 5:00)
        if (calendarStop1.get(Calendar.HOUR_OF_DAY) < calendarStart1.get(Calendar.HOUR_OF_DAY)) {
            calendarStop1.add(Calendar.DATE, 1);
        }

        if (calendarStop2.get(Calendar.HOUR_OF_DAY) < calendarStart2.get(Calendar.HOUR_OF_DAY)) {
            calendarStop2.add(Calendar.DATE, 1);
        }

        // A slot ending before the start of a slot that crosses midnight is compared on the next day.
        // A stop at 24:00 ends the day and does not cross it.
        if (getStopHour() < getStartHour() && calendarStop2.before(calendarStart1)) {
            // Example: this slot is 22:00-05:00 and the other 03:00-04:00. The other ends before
            // 22:00 today, so it moves to 03:00-04:00 tomorrow and falls inside this slot's span
            // from 22:00 today to 05:00 tomorrow.
            calendarStart2.add(Calendar.DATE, 1);
            calendarStop2.add(Calendar.DATE, 1);
        } else if (slot.getStopHour() < slot.getStartHour() && calendarStop1.before(calendarStart2)) {
            calendarStart1.add(Calendar.DATE, 1);
            calendarStop1.add(Calendar.DATE, 1);
        }

        boolean result = false;

        // Slots that touch end to start count as overlapping
        if (calendarStart1.get(Calendar.HOUR_OF_DAY) == calendarStop2.get(Calendar.HOUR_OF_DAY) &&
                calendarStart1.get(Calendar.MINUTE) == calendarStop2.get(Calendar.MINUTE)
                || calendarStop1.get(Calendar.HOUR_OF_DAY) == calendarStart2.get(Calendar.HOUR_OF_DAY) &&
                calendarStop1.get(Calendar.MINUTE) == calendarStart2.get(Calendar.MINUTE)) {
            // Only hour and minute are compared here and any day shift is ignored, so 08:00-10:00
            // and 10:00-12:00 return true.
            return true;
        }

        // Any endpoint of one slot lying within the other, as DateUtils.isBetween decides, counts
        // as overlap; testing both directions also covers one slot containing the other.
        if (DateUtils.isBetween(calendarStart1.getTime(), calendarStart2.getTime(), calendarStop2.getTime()) ||
                DateUtils.isBetween(calendarStop1.getTime(), calendarStart2.getTime(), calendarStop2.getTime()) ||
                DateUtils.isBetween(calendarStart2.getTime(), calendarStart1.getTime(), calendarStop1.getTime()) ||
                DateUtils.isBetween(calendarStop2.getTime(), calendarStart1.getTime(), calendarStop1.getTime())) {
            return true;
        }

        return result;
    }

    public float getDuration() {
        // Any time field at -1 makes the duration -1 rather than a computed value.
        if (getStartHour() == -1 || getStartMin() == -1 || getStopHour() == -1 || getStopMin() == -1) {
            return -1;
        }

        long diff = getStopCalendar().getTimeInMillis() - getStartCalendar().getTimeInMillis();

        // Crossing midnight: e.g. 22:30-01:15 moves the stop to tomorrow, giving 2 h 45 min, which
        // returns 2.75.
        if (getStopHour() < getStartHour()) {
            Calendar calendar = getStopCalendar();
            calendar.add(Calendar.DAY_OF_WEEK, 1);
            diff = calendar.getTimeInMillis() - getStartCalendar().getTimeInMillis();
        }

        diff = Math.abs(diff);

        long hours = diff / (60 * 60 * 1000);
        // Only whole hours and the leftover whole minutes count; seconds are dropped.
        long mins = (diff / (60 * 1000)) % 60;
        float durationInHours = hours + (mins / 60f);

        return durationInHours;
    }

    /**
     * Same span as getDuration but in milliseconds and without the -1 check, e.g. 23:00-01:00
     * gives 7,200,000.
     */
    public long getCalendarDiff() {
        Calendar startCalendar = getStartCalendar();
        Calendar stopCalendar = getStopCalendar();

        if (getStopHour() < getStartHour()) {
            stopCalendar.add(Calendar.DAY_OF_WEEK, 1);
        }

        return Math.abs(startCalendar.getTimeInMillis() - stopCalendar.getTimeInMillis());
    }

    public enum DHWSlotType {
        slot1("slot1"),
        slot2("slot2"),
        unknown("");

        private String value;

        DHWSlotType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Matches the stored value case-insensitively, so "SLOT2" gives slot2; empty input or no
         * match gives unknown.
         */
        public static DHWSlotType fromValue(String value) {
            if (StringUtils.isEmpty(value)) {
                return unknown;
            }

            for (DHWSlotType dhwSlotType : DHWSlotType.values()) {
                if (dhwSlotType.getValue().equalsIgnoreCase(value)) {
                    return dhwSlotType;
                }
            }

            return unknown;
        }
    }
}
