/*
 * Callbacks reporting an away mode's start date, its stop, its success, or an EPError failure.
 */
package com.drarefen.atlantic.listeners;

import com.drarefen.epos.models.EPError;

import java.util.Date;

public interface AwayModeManagerListener {
    void onAwayModeStart(Date startAwayDate);

    void onAwayModeStopped();

    void onAwayModeSuccess();

    void onAwayModeError(EPError error);
}
