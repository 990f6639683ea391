package com.drarefen.epos.parsers;

import com.drarefen.epos.models.VentilTimeSlot;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the time program of a heat recovery ventilation unit: the program of each day under
 * "daymode", and the slots of the two custom programs under "prog1" and "prog2", which cover the
 * whole day with their modes.
 * <pre>
 * {"daymode": {"monday": "prog_1", "tuesday": "day_presence", ... "sunday": "day_away"},
 *  "prog1": [{"start": "00:00", "end": "07:00", "mode": "away"},
 *            {"start": "07:00", "end": "22:00", "mode": "presence"}, ...],
 *  "prog2": [...]}
 * </pre>
 * The other programs have fixed slots ({@link #getTimeSlotsForMode(VentilProgram)}). The custom
 * programs of the last program read are kept for {@link #getTimeSlotsForMode(VentilProgram)}.
 * Days are asked with {@link Calendar#DAY_OF_WEEK} values.
 */
public class JSONTimeProgramForVentilationParser extends JSONDefaultParser {

    public static final String KEY_DAY_MODE = "daymode";
    public static final String KEY_PROG_1 = "prog1";
    public static final String KEY_PROG_2 = "prog2";

    private static List<VentilTimeSlot> sProg1TimeSlots = new ArrayList<>();
    private static List<VentilTimeSlot> sProg2TimeSlots = new ArrayList<>();

    private final Map<String, VentilProgram> mDayModes = new HashMap<>();
    private List<VentilTimeSlot> mProg1TimeSlots = new ArrayList<>();
    private List<VentilTimeSlot> mProg2TimeSlots = new ArrayList<>();

    /**
     * Programs of a day, with their place in the program list of the screens and the value the
     * time program holds.
     */
    public enum VentilProgram {
        DAY_PRESENCE(0, "day_presence"),
        DAY_PRESENCE_PLUS(1, "day_presence_plus"),
        MORNING_AWAY(2, "morning_away"),
        AFTERNOON_AWAY(3, "afternoon_away"),
        DAY_AWAY(4, "day_away"),
        PROG_1(5, "prog_1"),
        PROG_2(6, "prog_2"),
        UNKNOWN(-1, "");

        private final int mIndex;
        private final String mValue;

        VentilProgram(int index, String value) {
            mIndex = index;
            mValue = value;
        }

        public int getIndex() {
            return mIndex;
        }

        public String getValue() {
            return mValue;
        }

        public static VentilProgram getModeFromIndex(int index) {
            for (VentilProgram program : values()) {
                if (program.mIndex == index) {
                    return program;
                }
            }
            return UNKNOWN;
        }

        /**
         * The program of a time program value, whatever the case; UNKNOWN for any other value.
         */
        public static VentilProgram fromValue(String value) {
            if (value != null && !value.isEmpty()) {
                for (VentilProgram program : values()) {
                    if (program.mValue.equalsIgnoreCase(value)) {
                        return program;
                    }
                }
            }
            return UNKNOWN;
        }
    }

    /**
     * Modes of a ventilation slot, with the value the time program holds.
     */
    public enum VentilProgramMode {
        AWAY("away"),
        PRESENCE("presence"),
        PRESENCE_PLUS("presence-plus");

        private final String mValue;

        VentilProgramMode(String value) {
            mValue = value;
        }

        public String getValue() {
            return mValue;
        }

        /**
         * The mode of a value or name, whatever the case; null for any other string.
         */
        public static VentilProgramMode fromString(String value) {
            if (value != null) {
                for (VentilProgramMode mode : values()) {
                    if (mode.mValue.equalsIgnoreCase(value) || mode.name().equalsIgnoreCase(value)) {
                        return mode;
                    }
                }
            }
            return null;
        }
    }

    /**
     * False when the content is no JSON object. Slot entries with unreadable times are skipped;
     * an entry with no known mode is an away slot.
     */
    @Override
    public boolean parse(InputStream is) {
        mDayModes.clear();
        mProg1TimeSlots = new ArrayList<>();
        mProg2TimeSlots = new ArrayList<>();
        if (!super.parse(is) || mResponseObject == null) {
            return false;
        }
        JSONObject dayModes = mResponseObject.optJSONObject(KEY_DAY_MODE);
        if (dayModes != null) {
            for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
                String key = JSONTimeProgramParser.dayKey(day);
                if (dayModes.has(key)) {
                    mDayModes.put(key, VentilProgram.fromValue(dayModes.optString(key)));
                }
            }
        }
        mProg1TimeSlots = readSlots(mResponseObject.optJSONArray(KEY_PROG_1));
        mProg2TimeSlots = readSlots(mResponseObject.optJSONArray(KEY_PROG_2));
        sProg1TimeSlots = mProg1TimeSlots;
        sProg2TimeSlots = mProg2TimeSlots;
        return true;
    }

    private static List<VentilTimeSlot> readSlots(JSONArray slots) {
        List<VentilTimeSlot> result = new ArrayList<>();
        if (slots == null) {
            return result;
        }
        for (int i = 0; i < slots.length(); i++) {
            JSONObject slot = slots.optJSONObject(i);
            if (slot == null) {
                continue;
            }
            int[] start = JSONTimeProgramParser.readTime(slot.optString(JSONTimeProgramParser.KEY_START));
            int[] end = JSONTimeProgramParser.readTime(slot.optString(JSONTimeProgramParser.KEY_END));
            if (start == null || end == null) {
                continue;
            }
            VentilProgramMode mode = VentilProgramMode.fromString(slot.optString(JSONTimeProgramParser.KEY_MODE));
            result.add(new VentilTimeSlot(start[0], start[1], end[0], end[1], mode != null ? mode : VentilProgramMode.AWAY));
        }
        return result;
    }

    /**
     * The program of that day, UNKNOWN when the day is missing.
     */
    public VentilProgram getModeForDay(int day) {
        VentilProgram program = mDayModes.get(JSONTimeProgramParser.dayKey(day));
        return program != null ? program : VentilProgram.UNKNOWN;
    }

    public List<VentilTimeSlot> getProg1TimeSlots() {
        return copy(mProg1TimeSlots);
    }

    public List<VentilTimeSlot> getProg2TimeSlots() {
        return copy(mProg2TimeSlots);
    }

    /**
     * The slots of the program of that day.
     */
    public List<VentilTimeSlot> getTimeSlotsForDay(int day) {
        VentilProgram program = getModeForDay(day);
        if (program == VentilProgram.PROG_1) {
            return getProg1TimeSlots();
        }
        if (program == VentilProgram.PROG_2) {
            return getProg2TimeSlots();
        }
        return getTimeSlotsForMode(program);
    }

    /**
     * New slots covering the day for a program: the fixed ones of the presence and away programs,
     * those of the last program read for PROG_1 and PROG_2, none for UNKNOWN.
     * <ul>
     * <li>DAY_PRESENCE: presence 00:00-24:00; DAY_PRESENCE_PLUS: presence plus 00:00-24:00;
     * DAY_AWAY: away 00:00-24:00</li>
     * <li>MORNING_AWAY: presence 00:00-08:00, away 08:00-12:00, presence 12:00-24:00</li>
     * <li>AFTERNOON_AWAY: presence 00:00-12:00, away 12:00-18:00, presence 18:00-24:00</li>
     * </ul>
     */
    public static List<VentilTimeSlot> getTimeSlotsForMode(VentilProgram program) {
        List<VentilTimeSlot> slots = new ArrayList<>();
        if (program == null) {
            return slots;
        }
        switch (program) {
            case DAY_PRESENCE:
                slots.add(new VentilTimeSlot(0, 0, 24, 0, VentilProgramMode.PRESENCE));
                break;
            case DAY_PRESENCE_PLUS:
                slots.add(new VentilTimeSlot(0, 0, 24, 0, VentilProgramMode.PRESENCE_PLUS));
                break;
            case DAY_AWAY:
                slots.add(new VentilTimeSlot(0, 0, 24, 0, VentilProgramMode.AWAY));
                break;
            case MORNING_AWAY:
                slots.add(new VentilTimeSlot(0, 0, 8, 0, VentilProgramMode.PRESENCE));
                slots.add(new VentilTimeSlot(8, 0, 12, 0, VentilProgramMode.AWAY));
                slots.add(new VentilTimeSlot(12, 0, 24, 0, VentilProgramMode.PRESENCE));
                break;
            case AFTERNOON_AWAY:
                slots.add(new VentilTimeSlot(0, 0, 12, 0, VentilProgramMode.PRESENCE));
                slots.add(new VentilTimeSlot(12, 0, 18, 0, VentilProgramMode.AWAY));
                slots.add(new VentilTimeSlot(18, 0, 24, 0, VentilProgramMode.PRESENCE));
                break;
            case PROG_1:
                slots.addAll(copy(sProg1TimeSlots));
                break;
            case PROG_2:
                slots.addAll(copy(sProg2TimeSlots));
                break;
            default:
                break;
        }
        return slots;
    }

    private static List<VentilTimeSlot> copy(List<VentilTimeSlot> slots) {
        List<VentilTimeSlot> copy = new ArrayList<>();
        for (VentilTimeSlot slot : slots) {
            copy.add(new VentilTimeSlot(slot.getStartHour(), slot.getStartMin(), slot.getStopHour(), slot.getStopMin(), slot.getVentilProgramMode()));
        }
        return copy;
    }
}
