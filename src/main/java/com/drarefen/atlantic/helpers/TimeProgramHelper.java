package com.drarefen.atlantic.helpers;

import com.drarefen.atlantic.devices.AtlanticPassAPCZone;
import com.drarefen.epos.device.Device;
import com.drarefen.epos.models.TimeSlot;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells how the prog is generated / updated if a time slot change.
 * Each day's prog is padded to 3 time slots.
 * JSON template :
 * <p>{@link com.drarefen.epos.models.TimeSlot#toI2GJsonObject()}</p>
 * */
public class TimeProgramHelper {

    /**
     * Generate the prog depending the value of dayNumber + list of time slot
     * @param dayNumber
     * @param timeSlotList
     * @param device device that need specific prog array (ie: passAPC zone)
     * @return JSON prog for the specified day
     */
    public static JSONObject generateProg(int dayNumber, List<TimeSlot> timeSlotList, Device device){
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();

        try {
            // A null list produces three empty slots.
            if (timeSlotList!=null){
                for (TimeSlot timeSlot : timeSlotList){
                    jsonArray.put(timeSlot.toI2GJsonObject());
                }
            }

            int count = jsonArray.length();
            // Pads every day to exactly three slots. Lists longer than three are kept whole.
            if (count < 3){
                for (int i = count; i < 3; i++){
                    jsonArray.put(new TimeSlot(0,0,0,0).toI2GJsonObject());
                }
            }

            // Days are numbered from Sunday = 1 to Saturday = 7. Any other number returns an empty
            // object with no day key.
            switch (dayNumber) {
                case 1:
                    jsonObject.put("sunday",jsonArray);
                    break;
                case 2:
                    jsonObject.put("monday",jsonArray);
                    break;
                case 3:
                    jsonObject.put("tuesday",jsonArray);
                    break;
                case 4:
                    jsonObject.put("wednesday",jsonArray);
                    break;
                case 5:
                    jsonObject.put("thursday",jsonArray);
                    break;
                case 6:
                    jsonObject.put("friday",jsonArray);
                    break;
                case 7:
                    jsonObject.put("saturday",jsonArray);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public static JSONObject generateProgJsonObject(int dayNumber, List<TimeSlot> timeSlotList) throws JSONException {
        return generateProg(dayNumber,timeSlotList,null);
    }



    /**
     * Generate array depending of the type of device.
     * For pass APC zones, the day's prog is put at its index in the given array (monday first).
     * Otherwise a new array holding only the day's prog is returned.
     *
     * @param prog
     * @param dayNumber
     * @param timeSlotList
     * @param device
     * @return generated array
     */
    public static JSONArray generateNewProg(JSONArray prog, int dayNumber, List<TimeSlot> timeSlotList, Device device){
        // For pass APC zones this is the caller's own array, so it is changed in place.
        JSONArray newProg = prog;
        // A null slot list returns prog unchanged.
        if (timeSlotList != null) {
            JSONObject jsonObject = generateProg(dayNumber,timeSlotList,device);
            if (device instanceof AtlanticPassAPCZone){
                // Converts Sunday-first numbering into Monday-first array indexes, e.g. Monday (2)
                // goes to 0 and Sunday (1) goes to 6. JSONArray.put pads a shorter array with
                // nulls up to the index.
                switch (dayNumber) {
                    case 1:
                        try {
                            newProg.put(6,jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        try {
                            newProg.put(0,jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 3:
                        try {
                            newProg.put(1,jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 4:
                        try {
                            newProg.put(2,jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 5:
                        try {
                            newProg.put(3,jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 6:
                        try {
                            newProg.put(4,jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 7:
                        try {
                            newProg.put(5,jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }else {
                // Other devices discard prog and get a one-element array holding only this day.
                newProg = new JSONArray();
                newProg.put(jsonObject);
            }
        }
        return newProg;
    }

    /**
     * Generate array without device specific handling
     * @param prog returned as is if timeSlotList is null
     * @param dayNumber
     * @param timeSlotList
     * @return generated array
     */
    public static JSONArray generateNewProgJSONObject(JSONArray prog, int dayNumber, List<TimeSlot> timeSlotList) {
        return generateNewProg(prog,dayNumber,timeSlotList,null);
    }

}
