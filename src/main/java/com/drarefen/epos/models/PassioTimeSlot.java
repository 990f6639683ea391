package com.drarefen.epos.models;

/**
 * A {@link TimeSlot} of a heater program built from calendar rules, with the heating mode the
 * heater takes from its start.
 */
public class PassioTimeSlot extends TimeSlot {

    private PassioProgMode mMode;

    public PassioTimeSlot() {
    }

    public PassioTimeSlot(int startHour, int startMinute, int stopHour, int stopMinute, PassioProgMode mode) {
        super(startHour, startMinute, stopHour, stopMinute);
        mMode = mode;
    }

    public PassioProgMode getMode() {
        return mMode;
    }

    public void setMode(PassioProgMode mode) {
        mMode = mode;
    }

    /**
     * The heating modes of a program; the value is the mode parameter of the heating mode command.
     */
    public enum PassioProgMode {
        COMFORT("comfort"),
        ECO("eco");

        private final String mValue;

        PassioProgMode(String value) {
            mValue = value;
        }

        public String getValue() {
            return mValue;
        }
    }
}
