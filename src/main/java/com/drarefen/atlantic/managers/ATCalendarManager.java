/*
 * Looks up calendar rules, both specific-day and weekly, and calendar days by metadata through a
 * lazily created singleton. Each lookup scans the full list from the matching core manager and
 * compares metadata case-insensitively. It returns the first match, or null when nothing matches.
 * Rules flagged deprecated are passed over, so a live rule is found even if a deprecated one
 * shares its metadata.
 */
package com.drarefen.atlantic.managers;

import com.drarefen.epos.manager.CalendarDayManager;
import com.drarefen.epos.manager.CalendarRuleManager;
import com.drarefen.epos.models.CalendarDay;
import com.drarefen.epos.models.CalendarRule;
import com.drarefen.epos.models.CalendarRuleWeekly;

import java.util.List;

public class ATCalendarManager {
    private static ATCalendarManager sInstance = null;

    public static ATCalendarManager getInstance() {
        if (sInstance == null) {
            sInstance = new ATCalendarManager();
        }
        return sInstance;
    }

    public CalendarRule getCalendarRuleByMetadata(String metadata) {
        List<? extends CalendarRule> allCalendarRules = CalendarRuleManager.getInstance().getAllCalendarRuleSpecificDay();

        for (CalendarRule rule : allCalendarRules) {
            // Entries with null metadata are skipped, and a null argument never matches because
            // equalsIgnoreCase(null) returns false.
            if (rule.getMetadata() != null
                    && rule.getMetadata().equalsIgnoreCase(metadata) && !rule.isDeprecated()) {
                return rule;
            }
        }
        return null;
    }

    public CalendarRuleWeekly getCalendarRuleWeeklyByMetadata(String metadata) {
        List<CalendarRuleWeekly> allCalendarRules = CalendarRuleManager.getInstance().getAllCalendarRuleWeekly();

        for (CalendarRuleWeekly rule : allCalendarRules) {
            if (rule.getMetadata() != null && rule.getMetadata().equalsIgnoreCase(metadata) && !rule.isDeprecated()) {
                return rule;
            }
        }
        return null;
    }

    public CalendarDay getCalendarDayByMetadata(String metadata) {
        List<CalendarDay> allCalendarDays = CalendarDayManager.getInstance().getAllCalendarDay();

        // Calendar days have no deprecation check, so the first day in list order whose metadata
        // matches is returned.
        for (CalendarDay calendarDay : allCalendarDays) {
            if (calendarDay.getMetadata() != null
                    && calendarDay.getMetadata().equalsIgnoreCase(metadata)) {
                return calendarDay;
            }
        }
        return null;
    }
}
