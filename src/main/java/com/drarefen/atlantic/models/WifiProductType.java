/*
 * Describes the two Wi-Fi products that can be paired. Each constant holds its network name and
 * password strings. Each constant also overrides both abstract methods to supply its own
 * pairing-instructions layout and reset layout.
 */
package com.drarefen.atlantic.models;

import com.drarefen.atlantic.R;

public enum WifiProductType
{
    heater("ELEC_HEATER_Wifi", "WIFIHVAC")
    {
        @Override
        public int getLayoutId()
        {
            return R.layout.fragment_bd1_wifi_pairing_how_to;
        }

        @Override
        public int getResetLayoutId()
        {
            return R.layout.fragment_reset_i2g_wifi;
        }
    },
    dhw("WATER_HEATER_Wifi", "WIFIHVAC")
    {
        @Override
        public int getLayoutId()
        {
            return R.layout.fragment_dhw_electrical_pairing_how_to;
        }

        @Override
        public int getResetLayoutId()
        {
            return R.layout.fragment_reset_ce_wifi;
        }
    };

    private String wifiName;
    private String wifiPassword;

    WifiProductType(String wifiName, String wifiPassword)
    {
        this.wifiName = wifiName;
        this.wifiPassword = wifiPassword;
    }

    /**
     * Every constant must implement both methods, so adding a product means supplying both layouts
     * in its body.
     */
    public abstract int getLayoutId();
    public abstract int getResetLayoutId();


    public String getWifiName()
    {
        return wifiName;
    }

    public String getWifiPassword()
    {
        return wifiPassword;
    }
}
