/*
 * Pairs each ventilation program mode with the colour and string resources used to show it, and
 * maps a mode back to its entry.
 */
package com.drarefen.atlantic.models;

import com.drarefen.atlantic.R;
import com.drarefen.epos.parsers.JSONTimeProgramForVentilationParser.VentilProgramMode;

public enum AtlanticVentilProgram {
    Presence(VentilProgramMode.PRESENCE, R.color.air_green_background, R.string.presence),
    PresencePlus(VentilProgramMode.PRESENCE_PLUS, R.color.gradient_blue, R.string.presence_plus),
    /**
     * Away holds -1 where the other entries hold a colour resource id.
     */
    Away(VentilProgramMode.AWAY, -1, R.string.absence);

    private VentilProgramMode programMode;
    private int color;
    private int stringResource;

    AtlanticVentilProgram(VentilProgramMode ventilMode, int color, int stringResource) {
        this.programMode = ventilMode;
        this.color = color;
        this.stringResource = stringResource;
    }

    public VentilProgramMode getProgramMode() {
        return programMode;
    }

    public int getColor() {
        return color;
    }

    public int getStringResource() {
        return stringResource;
    }

    /**
     * Scans the three entries and compares modes by identity; returns null for a null mode or one
     * with no entry.
     */
    public static AtlanticVentilProgram fromProgramMode(VentilProgramMode programMode) {
        if (programMode == null) {
            return null;
        }

        for (AtlanticVentilProgram mode : AtlanticVentilProgram.values()) {
            if (mode.getProgramMode() == programMode) {
                return mode;
            }
        }

        return null;
    }
}
