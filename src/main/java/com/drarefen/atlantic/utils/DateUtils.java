package com.drarefen.atlantic.utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Utility class for date operations.
 */
public class DateUtils {

    /**
     * Check if date is between a range.
     * @param date date to check
     * @param start date start of the range
     * @param end date end of the range
     * @return true if date is between start and end date, false otherwise
     */
    public static boolean isBetween(Date date, Date start, Date end){
        // Both bounds are inclusive, so a date equal to start or to end counts as between.
        return (!date.before(start) && !date.after(end));
    }

    /**
     * Find the closest value of 'minutes' witch is a division of '60' by value parameter
     * @param value : divider
     * @param minutes : value from which we search the closet value
     * @return closest value
     */
    public static int getClosestMinutes(int value, int minutes) {

        // 0 is added first so that minutes near the top of the hour can round down, and 60 can be
        // returned. For example, value 15 gives 0, 15, 30, 45, 60, and minutes 53 gives 60. value
        // must be positive, because 0 never ends the loop.
        List<Integer> closest = new ArrayList<>();
        closest.add(0);
        for (int i = 0; i < 60; i += value)
            closest.add(i + value);

        return closest(minutes, closest);
    }

    /**
     * Find the closest value of 'minutes' threw a list of values
     * @param value : value from which we search the closet value
     * @param arrayList : values among whom we search the closet value
     * @return closest value
     */
    public static int closest(int value, List<Integer> arrayList) {
        int closest = value;
        int min = Integer.MAX_VALUE;

        Iterator<Integer> iterator = arrayList.iterator();
        while (iterator.hasNext()) {
            int number = iterator.next();
            int n = Math.abs(number - value);
            // Strict less-than keeps the first of two equally close values. For example, with
            // value 10, minutes 5 returns 0 rather than 10. An empty list returns value itself.
            if (n < min) {
                closest = number;
                min = n;
            }
        }
        return closest;
    }

    /**
     * calculates the number of days between two java.util.Date in Java by ignoring time part
     * @param fromDate : The old date
     * @param toDate : The new Date.
     * @return the number of days between two dates.
     */
    public static long daysBetween(final Date fromDate, final Date toDate) {
        Calendar fromCal = getDatePart(fromDate);
        Calendar toCal = getDatePart(toDate);
        long count = 0;

        // Counts whole days by stepping from midnight to midnight in the default time zone. It
        // returns 0 when fromDate is on or after toDate, and the cost grows with the span.
        while (fromCal.before(toCal)) {
            fromCal.add(Calendar.DATE, 1);
            count++;
        }

        return count;
    }

    private static Calendar getDatePart(Date date){
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return cal;
    }
}
