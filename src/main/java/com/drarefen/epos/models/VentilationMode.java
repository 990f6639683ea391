package com.drarefen.epos.models;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The ventilation mode of a heat recovery ventilation unit, as its ventilation mode state holds it
 * and its ventilation mode command sends it: whether it follows its program, cools, runs a test or
 * the end-of-line test, the day and month (1 to 12) of today with the leap year flag, and whether
 * it is in day mode.
 * <p>
 * Its JSON: {"prog": "on"|"off", "cooling": "on"|"off", "day": 18, "month": 4, "leapYear": "on"|"off",
 * "endOfLineTest": "on"|"off", "test": "on"|"off", "dayNight": "day"|"night"}.
 */
public class VentilationMode {

    private static final String ON = "on";
    private static final String OFF = "off";

    private boolean mProg;
    private boolean mCooling;
    private int mDay;
    private int mMonth;
    private boolean mLeapYear;
    private boolean mEndOfLineTest;
    private boolean mTest;
    private boolean mIsDay;

    public boolean isProg() {
        return mProg;
    }

    public void setProg(boolean prog) {
        mProg = prog;
    }

    public boolean isCooling() {
        return mCooling;
    }

    public void setCooling(boolean cooling) {
        mCooling = cooling;
    }

    public int getDay() {
        return mDay;
    }

    public void setDay(int day) {
        mDay = day;
    }

    public int getMonth() {
        return mMonth;
    }

    public void setMonth(int month) {
        mMonth = month;
    }

    public boolean isLeapYear() {
        return mLeapYear;
    }

    public void setLeapYear(boolean leapYear) {
        mLeapYear = leapYear;
    }

    public boolean isEndOfLineTest() {
        return mEndOfLineTest;
    }

    public void setEndOfLineTest(boolean endOfLineTest) {
        mEndOfLineTest = endOfLineTest;
    }

    public boolean isTest() {
        return mTest;
    }

    public void setTest(boolean test) {
        mTest = test;
    }

    public boolean isDay() {
        return mIsDay;
    }

    public void setIsDay(boolean isDay) {
        mIsDay = isDay;
    }

    /**
     * The mode a ventilation mode state holds; every flag off and day and month 0 when the value
     * is no JSON object. Anything but "on" (and "day" for dayNight) reads as off.
     */
    public static VentilationMode fromString(String value) {
        VentilationMode mode = new VentilationMode();
        JSONObject json = null;
        try {
            Object parsed = value != null ? new JSONTokener(value).nextValue() : null;
            if (parsed instanceof JSONObject) {
                json = (JSONObject) parsed;
            }
        } catch (JSONException e) {
            json = null;
        }
        if (json != null) {
            mode.mProg = ON.equalsIgnoreCase(json.optString("prog"));
            mode.mCooling = ON.equalsIgnoreCase(json.optString("cooling"));
            mode.mDay = json.optInt("day");
            mode.mMonth = json.optInt("month");
            mode.mLeapYear = ON.equalsIgnoreCase(json.optString("leapYear"));
            mode.mEndOfLineTest = ON.equalsIgnoreCase(json.optString("endOfLineTest"));
            mode.mTest = ON.equalsIgnoreCase(json.optString("test"));
            mode.mIsDay = "day".equalsIgnoreCase(json.optString("dayNight"));
        }
        return mode;
    }

    /**
     * The JSON the ventilation mode command sends, read back by {@link #fromString(String)}.
     */
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("prog", mProg ? ON : OFF)
                    .put("cooling", mCooling ? ON : OFF)
                    .put("day", mDay)
                    .put("month", mMonth)
                    .put("leapYear", mLeapYear ? ON : OFF)
                    .put("endOfLineTest", mEndOfLineTest ? ON : OFF)
                    .put("test", mTest ? ON : OFF)
                    .put("dayNight", mIsDay ? "day" : "night");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
