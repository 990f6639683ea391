package com.drarefen.epos.models;

import com.drarefen.epos.parsers.JSONTimeProgramForVentilationParser;
import com.drarefen.epos.parsers.JSONTimeProgramParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A {@link TimeSlot} of a ventilation program, with the ventilation mode of the slot.
 */
public class VentilTimeSlot extends TimeSlot {

    private JSONTimeProgramForVentilationParser.VentilProgramMode mVentilProgramMode;

    public VentilTimeSlot(int startHour, int startMinute, int stopHour, int stopMinute) {
        super(startHour, startMinute, stopHour, stopMinute);
    }

    public VentilTimeSlot(int startHour, int startMinute, int stopHour, int stopMinute, JSONTimeProgramForVentilationParser.VentilProgramMode ventilProgramMode) {
        super(startHour, startMinute, stopHour, stopMinute);
        mVentilProgramMode = ventilProgramMode;
    }

    public JSONTimeProgramForVentilationParser.VentilProgramMode getVentilProgramMode() {
        return mVentilProgramMode;
    }

    public void setVentilProgramMode(JSONTimeProgramForVentilationParser.VentilProgramMode ventilProgramMode) {
        mVentilProgramMode = ventilProgramMode;
    }

    /**
     * A label set on the slot, else the value of its mode (read back by
     * {@link JSONTimeProgramForVentilationParser.VentilProgramMode#fromString(String)}).
     */
    @Override
    public String getLabel() {
        if (mLabel == null && mVentilProgramMode != null) {
            return mVentilProgramMode.getValue();
        }
        return mLabel;
    }

    /**
     * The slot as a ventilation program sends and reads it:
     * {"start": "HH:MM", "end": "HH:MM", "mode": "presence"}.
     */
    @Override
    public JSONObject toI2GJsonObject() {
        JSONObject jsonObject = super.toI2GJsonObject();
        if (mVentilProgramMode != null) {
            try {
                jsonObject.put(JSONTimeProgramParser.KEY_MODE, mVentilProgramMode.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }
}
