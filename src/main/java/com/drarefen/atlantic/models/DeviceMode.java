/*
 * Lists device operating modes, some with a display string resource, and converts between a mode,
 * its display text and its name.
 */
package com.drarefen.atlantic.models;

import android.content.Context;

import com.drarefen.atlantic.R;

public enum DeviceMode {
    MANUAL(R.string.zc_mode_manual),
    BASIC(),
    PROG(R.string.mode_prog),
    PROG_EXT(R.string.mode_prog_ext),
    AUTO(R.string.mode_auto),
    ECO(),
    ON(),
    OFF(),
    HEATING(R.string.zc_mode_heating),
    COOLING(R.string.zc_mode_cooling),
    DRYING(R.string.zc_mode_dehumidify),
    UNKNOWN();

    private int stringResource = -1;

    DeviceMode() {
    }

    DeviceMode(int stringResource) {
        this.stringResource = stringResource;
    }

    public int getStringResource() {
        return stringResource;
    }

    /**
     * Changes the shared enum constant, so the new resource applies everywhere the mode is used.
     */
    public void setStringResource(int stringResource) {
        this.stringResource = stringResource;
    }

    /**
     * A mode without a resource falls back to its constant name, so ECO shows as "ECO".
     */
    public String getString(final Context context) {
        return getStringResource() != -1 ? context.getString(getStringResource()) : toString();
    }

    /**
     * Case-insensitive match on the constant name, e.g. "prog_ext" gives PROG_EXT; null or
     * unmatched text gives UNKNOWN.
     */
    public static DeviceMode fromValue(String value) {
        for (DeviceMode mode : DeviceMode.values()) {
            if (mode.toString().equalsIgnoreCase(value)) {
                return mode;
            }
        }

        return UNKNOWN;
    }
}
