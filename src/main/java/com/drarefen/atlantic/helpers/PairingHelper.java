/*
 * Keeps the URLs whose device class is exactly filter, since Class.equals does not match
 * subclasses. Unknown URLs are dropped, duplicates are removed and input order is kept.
 */
package com.drarefen.atlantic.helpers;

import com.drarefen.epos.device.Device;
import com.drarefen.epos.manager.DeviceManager;

import java.util.ArrayList;
import java.util.List;

public class PairingHelper {

    public static int errorCount;

    public static List<String> filterDevices(Class filter, List<String> devices){
        List<String> filteredDevices = new ArrayList<>();
        for(String deviceUrl : devices){
            Device device = DeviceManager.getInstance().getDeviceByUrl(deviceUrl);
            if(device != null && device.getClass().equals(filter)
                    && !filteredDevices.contains(device.getDeviceUrl()))
                filteredDevices.add(device.getDeviceUrl());
        }
        return filteredDevices;
    }
}
