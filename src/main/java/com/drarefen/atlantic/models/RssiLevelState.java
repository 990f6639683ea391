/*
 * Turns a signal level into one of four signal-strength icons, and maps a device's RSSI quality
 * state to a representative level for that lookup.
 */
package com.drarefen.atlantic.models;

import com.drarefen.atlantic.R;
import com.drarefen.epos.device.EPOSDevicesStates;

public enum RssiLevelState
{
    MAX(R.drawable.ic_signal_high),
    MEDIUM(R.drawable.ic_signal_medium),
    MIN(R.drawable.ic_signal_low),
    ZERO(R.drawable.ic_no_signal);

    private int iconRessource;
    RssiLevelState(int iconRes)
    {
        iconRessource = iconRes;
    }

    public int getIconRessource()
    {
        return iconRessource;
    }

    /**
     * A level of 50 or more gives MAX, 20–49 gives MEDIUM, 1–19 gives MIN, and zero or negative
     * gives ZERO.
     */
    public static int getIcon(int level)
    {
        if(level >= 50)
        {
            return MAX.getIconRessource();
        }
        else if(level >= 20)
        {
            return MEDIUM.getIconRessource();
        }
        else if(level > 0)
        {
            return MIN.getIconRessource();
        }
        return ZERO.getIconRessource();
    }

    public static int getValueFromState(EPOSDevicesStates.RSSIQualityState state)
    {
        // Each returned value falls in a distinct getIcon band: 75 maps to MAX, 45 to MEDIUM, 10
        // to MIN, and -1 for any other state to ZERO.
        switch (state)
        {
            case EXCELLENT:
            case GOOD:
            {
                return 75;
            }
            case NORMAL:
            {
                return  45;
            }
            case LOW:
            {
                return 10;
            }
        }
        return -1;
    }
}
