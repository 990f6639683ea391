package com.drarefen.atlantic.devices;

import com.drarefen.atlantic.models.ATAction;
import com.drarefen.atlantic.models.AtlanticTimeSlot;
import com.drarefen.atlantic.models.DeviceMode;
import com.drarefen.epos.models.Action;

import java.util.List;

/**
 * Programming organised by day index. Time slots are read and saved one day at a time.
 */
public interface IProgrammableDevice {
    String getProgrammationLabel();

    int getProgInterval();

    ATAction requiresProgAction();

    List<AtlanticTimeSlot> getTimeSlots(int dayIndex);

    /**
     * Saves the whole slot list for one day and returns a String result.
     */
    String saveTimeSlotsForDay(int dayIndex, List<AtlanticTimeSlot> timeSlots);

    /**
     * Builds the actions that copy the programming of fromDay onto toDays.
     */
    List<Action> getActionsForCopyProgrammation(int fromDay, List<Integer> toDays);

    boolean isProgAllowed();

    String getMessageForProgUnavailable();

    int getMaxTimeSlots();

    String getProgEcoLabel();

    float getProgComfortTemperature();

    float getProgEcoTemperature();

    boolean isWeekViewRequired();

    DeviceMode getProgrammationMode();

    boolean canEditProg();

    boolean canAddSlot(int dayIndex);

    boolean canEditSlot();

    List<IProgrammableDevice> getProgDevicesInSameRoom();

    void onProgSaveComplete();

    int getTimeSlotColor();

    /**
     * Whether the device takes part in programming; the device classes inherit it from Device.
     */
    boolean shouldBeProgrammable();
}
