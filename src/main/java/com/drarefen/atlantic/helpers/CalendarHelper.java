package com.drarefen.atlantic.helpers;

import java.util.Calendar;

public class CalendarHelper {

    /**
     * Maps Calendar.DAY_OF_WEEK (1 Sunday to 7 Saturday) to a Monday-based position. Slot 0 is
     * unused; index[1] is 6.
     */
    private static int[] index = {0, 6, 0, 1, 2, 3, 4, 5};

    // Sunday is first index in calendar
    // 0 position is Monday here
    public static int getCurrentDayPosition() {

        Calendar calendar = Calendar.getInstance();
        // Monday (2) becomes 0. Sunday (1) gives -1 and wraps to 6.
        int day = calendar.get(Calendar.DAY_OF_WEEK) - 2;
        if (day < 0) {
            day = 6;
        }

        return day;
    }

    // 0 position is Monday here
    public static int getRelativeDayPosition(int day) {
        return index[day];
    }

    // 0 position is Monday here
    public static int getDayFromPosition(int day) {
        // Inverse mapping: position 0 gives Calendar.MONDAY (2), and 6 or more gives SUNDAY (1).
        int d = day + 2;

        if (day >= 6) {
            d = 1;
        }

        return d;
    }

}
