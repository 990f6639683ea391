/*
 * Lets a WiFi device report its WifiProductType.
 */
package com.drarefen.atlantic.devices;

import com.drarefen.atlantic.models.WifiProductType;

public interface IWifiDevice {
    WifiProductType getWifiProductType();
}
