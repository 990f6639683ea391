package com.drarefen.atlantic.devices;

import com.drarefen.epos.models.Command;

import java.util.Date;
import java.util.List;

/**
 * Absence handling for a device. isInAbsence and isInLocalAbsence are separate queries; the
 * water-drop device never reports both as true.
 */
public interface IAbsenceDevice {

    boolean isInAbsence();

    String getAbsenceTemperature();

    List<Command> getCommandsForAwayMode(Date previousStartDate, Date previousEndDate, boolean cancelAbsence);

    List<Command> getCommandsForEndAwayMode(Date newEndDate);

    List<Command> getScheduledCommandsToExecute(Date previousStartDate, Date previousEndDate);

    String getAbsenceLabel();

    boolean isInLocalAbsence();

    boolean displayAbsenceTemperature();

    boolean shouldUpdateAbsenceCommands();

    Date getDeviceAbsenceStartDate();

    Date getDeviceAbsenceEndDate();
}
