/*
 * Converts a JSON array of mode names, one per quarter hour, into time slots that cover each
 * consecutive run of COMFORT entries, then passes the list to the inherited mergeTimeSlots. Index
 * i stands for hour i / 4 and minute (i % 4) * 15.
 */
package com.drarefen.atlantic.parsers;

import com.drarefen.atlantic.models.TowelDryerTimeSlot;
import com.drarefen.epos.models.TimeSlot;
import com.drarefen.epos.parsers.JSONTimeProgramParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class TowelDryerAutoProgramParser extends JSONTimeProgramParser
{
    @Override
    public List<TimeSlot> getTimeSlotsFromJSONArray(JSONArray jsonProgram)
    {
        List<TimeSlot> timeSlots = new ArrayList<>();

        // slot is non-null exactly while a COMFORT run is open, and it is only ever created as a
        // TowelDryerTimeSlot, which makes the casts below valid.
        TimeSlot slot = null;
        AutoProgramMode mode = AutoProgramMode.NONE;

        for (int i = 0; i < jsonProgram.length(); i++)
        {
            String jsonEnumValue = jsonProgram.optString(i);

            mode = getMode(jsonEnumValue);
            if (mode == AutoProgramMode.COMFORT)
            {
                if (slot == null)
                {
                    slot = new TowelDryerTimeSlot();
                    // A run opens with equal start and stop times; index 6 gives 1:30 to 1:30.
                    slot.setStartHour(i / 4);
                    slot.setStopHour(slot.getStartHour());
                    int min = i % 4;
                    if(min == 0)
                    {
                        slot.setStartMinute(0);
                    }
                    else if(min == 1)
                    {
                        slot.setStartMinute(15);
                    }
                    else if(min == 2)
                    {
                        slot.setStartMinute(30);
                    }
                    else if(min == 3)
                    {
                        slot.setStartMinute(45);
                    }
                    slot.setStopMinute(slot.getStartMinute());
                }
                else
                {
                    ((TowelDryerTimeSlot)slot).incremente();
                }
            }
            else if (slot != null)
            {
                ((TowelDryerTimeSlot)slot).incremente();
                // The increment just above makes the stop time the end of the last COMFORT
                // quarter: COMFORT at 4 and 5, then another mode at 6, gives 1:00 to 1:30.
                slot.setAutoProgramMode(mode);

                timeSlots.add(slot);

                slot = null;
            }
        }
        // A run still open when the array ends is closed the same way, so COMFORT at index 95
        // gives 23:45 to 24:00.
        if (slot != null)
        {
            ((TowelDryerTimeSlot)slot).incremente();
            slot.setAutoProgramMode(mode);
            timeSlots.add(slot);
        }
        return mergeTimeSlots(timeSlots, "AUTO", "");
    }
}
