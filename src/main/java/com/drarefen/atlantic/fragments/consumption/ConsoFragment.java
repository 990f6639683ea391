/*
 * Base for consumption chart fragments: it builds a three-tab day/week/month selector, computes
 * rolling start dates relative to now, and formats legend labels for the selected range. Selecting
 * a tab first stores its index in mSelectedPosition. It then calls the abstract
 * startRequestForDate with the matching start date. Subclasses and getLegendValues read the
 * current range from that shared field. Subclasses supply the request and may replace the tabs.
 */
package com.drarefen.atlantic.fragments.consumption;

import com.google.android.material.tabs.TabLayout;
import com.drarefen.atlantic.Atlantic;
import com.drarefen.atlantic.R;
import com.drarefen.atlantic.fragments.DefaultFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public abstract class ConsoFragment extends DefaultFragment {

    /**
     * Index of the selected tab (0, 1 or 2). It starts at 0, matching the first tab, and chooses
     * both the request start date and the legend format.
     */
    protected int mSelectedPosition = 0;
    protected abstract void startRequestForDate(Date date, boolean isWSEvent);
    /**
     * Current instant; the calendar is set to now, so this equals new Date().
     */
    protected Date getEndDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        return calendar.getTime();
    }

    /**
     * Rolling window start 23 hours before now, so together with the current hour the range spans
     * 24 hourly slots; e.g. at 14:30 it returns 15:30 of the previous day.
     */
    protected Date getDayStartDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.HOUR_OF_DAY, -23);
        return calendar.getTime();
    }

    /**
     * Six days back, giving a seven-day span that includes today.
     */
    protected Date getWeekStartDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -6);
        return calendar.getTime();
    }

    /**
     * Seven months back from the current instant.
     */
    protected Date getMonthStartDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -7);
        return calendar.getTime();
    }

    protected void initTabs(TabLayout layout) {

        layout.addTab(layout.newTab().setText(Atlantic.APP_RESOURCES.getString(R.string.day)), 0);
        layout.addTab(layout.newTab().setText(Atlantic.APP_RESOURCES.getString(R.string.week)), 1);
        layout.addTab(layout.newTab().setText(Atlantic.APP_RESOURCES.getString(R.string.month)), 2);

        layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Stored before the request so the subclass already sees the new range when
                // startRequestForDate runs.
                mSelectedPosition = tab.getPosition();
                if (tab.getPosition() == 0) {
                    // The flag is false only for the day tab.
                    startRequestForDate(getDayStartDate(), false);
                } else if (tab.getPosition() == 1) {
                    startRequestForDate(getWeekStartDate(), true);
                } else if (tab.getPosition() == 2) {
                    startRequestForDate(getMonthStartDate(), true);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Builds x-axis legend labels for the current tab, starting from the time held by
     * currentCalendar.
     */
    protected List<CharSequence> getLegendValues(List<Integer> listValues, Calendar currentCalendar) {

        List<CharSequence> listLegend = new ArrayList<>();

        Calendar calendar = Calendar.getInstance();
        // Works on a copy so the add calls below do not move the caller's calendar.
        calendar.setTime(currentCalendar.getTime());

        if (mSelectedPosition == 0) {

            SimpleDateFormat format = new SimpleDateFormat("HH'H'", Locale.getDefault());

            listLegend.add(format.format(calendar.getTime()));

            // Day view: one label for the start, then one for every third entry read as epoch
            // seconds; e.g. 24 values give labels at indices 3, 6 ... 21, eight in all.
            // Multiplying by 1000L is done in long, so large second counts do not overflow int.
            for (int i = 3; i < listValues.size(); i += 3) {
                calendar.setTimeInMillis(listValues.get(i) * 1000L);
                listLegend.add(format.format(calendar.getTime()));
            }
        } else if (mSelectedPosition == 1) {

            SimpleDateFormat format = new SimpleDateFormat("EEE'\n'dd", Locale.getDefault());

            listLegend.add(format.format(calendar.getTime()));

            // Week view: the start day plus the six following days, seven labels.
            for (int i = 1; i < 7; i++) {
                calendar.add(Calendar.DATE, 1);
                listLegend.add(format.format(calendar.getTime()));
            }
        } else if (mSelectedPosition == 2) {

            SimpleDateFormat format = new SimpleDateFormat("dd'\n'MMM", Locale.getDefault());

            listLegend.add(format.format(calendar.getTime()));

            // Month view: four labels two months apart, e.g. Jan, Mar, May, Jul from a January
            // start; format(Object) accepts the millisecond long as a Number.
            for (int i = 1; i < 4; i++) {
                calendar.add(Calendar.MONTH, 2);
                listLegend.add(format.format(calendar.getTimeInMillis()));
            }
        }

        // Empty when mSelectedPosition is outside 0..2.
        return listLegend;
    }

}
