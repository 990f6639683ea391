/*
 * Contract for devices with an absence mode. It covers whether absence is on, in general or
 * locally; the command lists to start, end and execute a scheduled absence; and the label,
 * temperature and dates shown for it.
 */
package com.drarefen.atlantic.devices;

import com.drarefen.epos.models.Command;

import java.util.Date;
import java.util.List;

public interface IAbsenceDevice {

    boolean isInAbsence();

    String getAbsenceTemperature();

    List<Command> getCommandsForAwayMode(Date startDate, Date endDate, boolean isScheduled);

    List<Command> getCommandsForEndAwayMode(Date newEndDate);

    List<Command> getScheduledCommandsToExecute(Date startDate, Date endDate);

    String getAbsenceLabel();

    boolean isInLocalAbsence();

    boolean displayAbsenceTemperature();

    boolean shouldUpdateAbsenceCommands();

    Date getDeviceAbsenceStartDate();

    Date getDeviceAbsenceEndDate();
}
