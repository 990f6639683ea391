package com.drarefen.epos.models;

/**
 * The ventilation mode of a heat recovery ventilation unit, as its ventilation mode state holds it
 * and its ventilation mode command sends it: whether it follows its program, cools, runs a test or
 * the end-of-line test, the day and month (1 to 12) of today with the leap year flag, and whether
 * it is in day mode.
 */
public class VentilationMode {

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
}
