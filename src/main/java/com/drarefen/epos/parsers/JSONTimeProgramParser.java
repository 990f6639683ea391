package com.drarefen.epos.parsers;

import com.drarefen.epos.device.EPOSDevicesStates;
import com.drarefen.epos.models.TimeSlot;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Reads the time programs of a heating device.
 * <p>
 * The weekly program (time program state) is an array of day objects, each holding the comfort
 * slots of a day under its English name; a slot stopping where it starts is an unused one:
 * <pre>
 * [{"monday": [{"start": "06:00", "end": "08:30"}, {"start": "00:00", "end": "00:00"}, ...]},
 *  {"tuesday": [...]}, ... {"sunday": [...]}]
 * </pre>
 * A single day object, as sent for one edited day, is read too.
 * <p>
 * The auto program (auto program state) holds, for each day, the mode of each quarter hour, 96
 * entries from 00:00: index i is hour i / 4 and minute 15 × (i % 4).
 * <pre>
 * {"monday": ["eco", ..., "comfort", ...], ... "sunday": [...]}
 * </pre>
 * The same days in an array of day objects are read too. A run of comfort quarters is a slot.
 * <p>
 * Days are asked with {@link Calendar#DAY_OF_WEEK} values (Calendar.SUNDAY = 1 ... SATURDAY = 7).
 */
public class JSONTimeProgramParser extends JSONDefaultParser {

    public static final String KEY_START = "start";
    public static final String KEY_END = "end";
    public static final String KEY_MODE = "mode";

    private static final String[] DAY_KEYS = {"sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday"};

    private final Map<String, List<TimeSlot>> mWeekSlots = new HashMap<>();
    private JSONObject mAutoProgram;

    /**
     * Modes of a quarter hour in an auto program; the value is the one the program holds.
     */
    public enum AutoProgramMode {
        NONE(""),
        COMFORT("comfort"),
        ECO("eco"),
        FROST_PROTECTION("frostprotection"),
        OFF("off");

        private final String mValue;

        AutoProgramMode(String value) {
            mValue = value;
        }

        public String getValue() {
            return mValue;
        }
    }

    /**
     * Reads a weekly program. False when the content is no JSON array or object.
     */
    @Override
    public boolean parse(InputStream is) {
        mWeekSlots.clear();
        if (!super.parse(is)) {
            return false;
        }
        JSONObject days = toDays(mResponseArray != null ? mResponseArray : mResponseObject);
        Iterator<String> keys = days.keys();
        while (keys.hasNext()) {
            String day = keys.next();
            JSONArray slots = days.optJSONArray(day);
            if (slots != null) {
                mWeekSlots.put(day, getTimeSlotsFromJSONArray(slots));
            }
        }
        return true;
    }

    /**
     * Reads an auto program. False when the value is no JSON array or object.
     */
    public boolean parseAutoProgram(String value) {
        mAutoProgram = null;
        if (value == null) {
            return false;
        }
        try {
            Object json = new JSONTokener(value).nextValue();
            if (!(json instanceof JSONObject) && !(json instanceof JSONArray)) {
                return false;
            }
            mAutoProgram = toDays(json);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * The days of the last auto program read, as one object keyed by day name; empty when none
     * was read.
     */
    public JSONObject getAutoProgram() {
        return mAutoProgram != null ? mAutoProgram : new JSONObject();
    }

    /**
     * The comfort slots of the auto program on that day; empty when the day is missing.
     */
    public List<TimeSlot> getAutoProgramForDay(int day) {
        JSONArray quarters = mAutoProgram != null ? mAutoProgram.optJSONArray(dayKey(day)) : null;
        return quarters != null ? getTimeSlotsFromJSONArray(quarters) : new ArrayList<TimeSlot>();
    }

    /**
     * The heating level the auto program sets now, UNKNOWN when today is missing.
     */
    public EPOSDevicesStates.AtlanticElectricalHeaterModeState getCurrentAutoProgMode() {
        Calendar now = Calendar.getInstance();
        JSONArray quarters = mAutoProgram != null ? mAutoProgram.optJSONArray(dayKey(now.get(Calendar.DAY_OF_WEEK))) : null;
        if (quarters == null) {
            return EPOSDevicesStates.AtlanticElectricalHeaterModeState.UNKNOWN;
        }
        int quarter = (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)) / 15;
        switch (getMode(quarters.optString(quarter))) {
            case COMFORT:
                return EPOSDevicesStates.AtlanticElectricalHeaterModeState.COMFORT;
            case ECO:
                return EPOSDevicesStates.AtlanticElectricalHeaterModeState.ECO;
            case FROST_PROTECTION:
                return EPOSDevicesStates.AtlanticElectricalHeaterModeState.FROST_PROTECTION;
            case OFF:
                return EPOSDevicesStates.AtlanticElectricalHeaterModeState.OFF;
            default:
                return EPOSDevicesStates.AtlanticElectricalHeaterModeState.UNKNOWN;
        }
    }

    /**
     * COMFORT when now is inside a slot of today's weekly program, ECO outside them, UNKNOWN when
     * today is missing.
     */
    public EPOSDevicesStates.AtlanticElectricalHeaterModeState getCurrentProgMode() {
        Calendar now = Calendar.getInstance();
        List<TimeSlot> slots = mWeekSlots.get(dayKey(now.get(Calendar.DAY_OF_WEEK)));
        if (slots == null) {
            return EPOSDevicesStates.AtlanticElectricalHeaterModeState.UNKNOWN;
        }
        int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        for (TimeSlot slot : slots) {
            int start = slot.getStartHour() * 60 + slot.getStartMin();
            int stop = slot.getStopHour() * 60 + slot.getStopMin();
            if (minutes >= start && minutes < stop) {
                return EPOSDevicesStates.AtlanticElectricalHeaterModeState.COMFORT;
            }
        }
        return EPOSDevicesStates.AtlanticElectricalHeaterModeState.ECO;
    }

    public List<TimeSlot> getMondayTimeProgramSlots() {
        return getTimeProgramSlots(Calendar.MONDAY);
    }

    public List<TimeSlot> getTuesdayTimeProgramSlots() {
        return getTimeProgramSlots(Calendar.TUESDAY);
    }

    public List<TimeSlot> getWednesdayTimeProgramSlots() {
        return getTimeProgramSlots(Calendar.WEDNESDAY);
    }

    public List<TimeSlot> getThursdayTimeProgramSlots() {
        return getTimeProgramSlots(Calendar.THURSDAY);
    }

    public List<TimeSlot> getFridayTimeProgramSlots() {
        return getTimeProgramSlots(Calendar.FRIDAY);
    }

    public List<TimeSlot> getSaturdayTimeProgramSlots() {
        return getTimeProgramSlots(Calendar.SATURDAY);
    }

    public List<TimeSlot> getSundayTimeProgramSlots() {
        return getTimeProgramSlots(Calendar.SUNDAY);
    }

    private List<TimeSlot> getTimeProgramSlots(int day) {
        List<TimeSlot> slots = mWeekSlots.get(dayKey(day));
        return slots != null ? slots : new ArrayList<TimeSlot>();
    }

    /**
     * The slots of one day. Slot objects ({"start", "end"}) are read in order, skipping unreadable
     * ones and those stopping where they start. Mode names (an auto program day) give one slot per
     * run of comfort quarters, merged by {@link #mergeTimeSlots(List, String, String)}.
     */
    public List<TimeSlot> getTimeSlotsFromJSONArray(JSONArray jsonProgram) {
        List<TimeSlot> timeSlots = new ArrayList<>();
        if (jsonProgram.length() > 0 && !(jsonProgram.opt(0) instanceof JSONObject)) {
            int runStart = -1;
            for (int i = 0; i <= jsonProgram.length(); i++) {
                boolean comfort = i < jsonProgram.length() && getMode(jsonProgram.optString(i)) == AutoProgramMode.COMFORT;
                if (comfort && runStart == -1) {
                    runStart = i;
                } else if (!comfort && runStart != -1) {
                    TimeSlot slot = new TimeSlot(runStart / 4, 15 * (runStart % 4), i / 4, 15 * (i % 4));
                    slot.setAutoProgramMode(AutoProgramMode.COMFORT);
                    timeSlots.add(slot);
                    runStart = -1;
                }
            }
            return mergeTimeSlots(timeSlots, "AUTO", "");
        }
        for (int i = 0; i < jsonProgram.length(); i++) {
            JSONObject slotJson = jsonProgram.optJSONObject(i);
            if (slotJson == null) {
                continue;
            }
            int[] start = readTime(slotJson.optString(KEY_START));
            int[] end = readTime(slotJson.optString(KEY_END));
            if (start == null || end == null || (start[0] == end[0] && start[1] == end[1])) {
                continue;
            }
            timeSlots.add(new TimeSlot(start[0], start[1], end[0], end[1]));
        }
        return timeSlots;
    }

    /**
     * The mode a program entry names, matched on its value or name whatever the case; NONE for
     * any other entry.
     */
    protected AutoProgramMode getMode(String value) {
        if (value != null && !value.isEmpty()) {
            for (AutoProgramMode mode : AutoProgramMode.values()) {
                if (mode.getValue().equalsIgnoreCase(value) || mode.name().equalsIgnoreCase(value)) {
                    return mode;
                }
            }
        }
        return AutoProgramMode.NONE;
    }

    /**
     * Sorts the slots by start, joins each slot with the next when they touch or overlap, and
     * sets label and description on every slot kept. The slots of the list are changed in place.
     */
    protected List<TimeSlot> mergeTimeSlots(List<TimeSlot> timeSlots, String label, String description) {
        List<TimeSlot> sorted = new ArrayList<>(timeSlots);
        Collections.sort(sorted, (a, b) -> Integer.compare(a.getStartHour() * 60 + a.getStartMin(), b.getStartHour() * 60 + b.getStartMin()));
        List<TimeSlot> merged = new ArrayList<>();
        TimeSlot current = null;
        for (TimeSlot slot : sorted) {
            if (current != null && slot.getStartHour() * 60 + slot.getStartMin() <= current.getStopHour() * 60 + current.getStopMin()) {
                if (slot.getStopHour() * 60 + slot.getStopMin() > current.getStopHour() * 60 + current.getStopMin()) {
                    current.setStopHour(slot.getStopHour());
                    current.setStopMinute(slot.getStopMin());
                }
                continue;
            }
            current = slot;
            merged.add(slot);
        }
        for (TimeSlot slot : merged) {
            slot.setLabel(label);
            slot.setDescription(description);
        }
        return merged;
    }

    /**
     * The day objects of a program as one object keyed by day name. An array's objects are
     * joined; a later day replaces an earlier one of the same name.
     */
    private static JSONObject toDays(Object program) {
        JSONObject days = new JSONObject();
        if (program instanceof JSONObject) {
            addDays(days, (JSONObject) program);
        } else if (program instanceof JSONArray) {
            JSONArray array = (JSONArray) program;
            for (int i = 0; i < array.length(); i++) {
                JSONObject day = array.optJSONObject(i);
                if (day != null) {
                    addDays(days, day);
                }
            }
        }
        return days;
    }

    private static void addDays(JSONObject days, JSONObject program) {
        for (String day : DAY_KEYS) {
            JSONArray slots = program.optJSONArray(day);
            if (slots != null) {
                try {
                    days.put(day, slots);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    static String dayKey(int calendarDay) {
        return calendarDay >= Calendar.SUNDAY && calendarDay <= Calendar.SATURDAY ? DAY_KEYS[calendarDay - 1] : "";
    }

    /**
     * Hour and minute of "H:MM" or "HH:MM" (hour 0 to 24, minute 0 to 59), or null.
     */
    public static int[] readTime(String time) {
        if (time == null) {
            return null;
        }
        String[] parts = time.trim().split(":");
        if (parts.length != 2) {
            return null;
        }
        try {
            int hour = Integer.parseInt(parts[0]);
            int minute = Integer.parseInt(parts[1]);
            if (hour < 0 || hour > 24 || minute < 0 || minute > 59) {
                return null;
            }
            return new int[]{hour, minute};
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
