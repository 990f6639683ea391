/*
 * Turns a device's JSON description into a device object by reflection. The "widget" field,
 * prefixed with "com.drarefen.atlantic.devices.Atlantic", names the class whose JSONObject
 * constructor is called. For two widget values a suffix taken from the device's states is appended
 * first. To choose it, a temporary instance is built by buildDevice, given the states, inspected
 * and then dropped. Helper failures are printed and give an empty suffix, so the unsuffixed class
 * is used.
 */
package com.drarefen.atlantic.devices;

import com.drarefen.atlantic.helpers.WifiPairingHelper;
import com.drarefen.epos.device.Device;
import com.drarefen.epos.device.DeviceFactory;
import com.drarefen.epos.device.overkiz.AtlanticElectricalHeaterWithAdjustableTemperatureSetpoint;
import com.drarefen.epos.device.overkiz.DomesticHotWaterProduction;
import com.drarefen.epos.models.DeviceState;

import java.lang.reflect.Constructor;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Atlantic device factory
 *
 */
public class AtlanticDeviceFactory extends DeviceFactory {

    /**
     * Returns corresponding device depending on widget
     *
     * @param data json object containing all properties of a device
     * @return a device corresponding to json info
     * @throws Exception if something fails
     */
    @Override
    public Device getDevice(JSONObject data) throws Exception {

        if (data == null) throw new IllegalArgumentException("json objects should not be null");

        // optString gives "" for a missing widget, so the class looked up then ends in just
        // "Atlantic".
        String widget = data.optString("widget");
        if (widget.equals("DomesticHotWaterProduction")) {
            // For example, a water-drop tank turns the widget into
            // "DomesticHotWaterProductionWaterDrop", so the class
            // AtlanticDomesticHotWaterProductionWaterDrop is instantiated.
            widget += getDHWVersion(data);
        } else if (widget.equals("AtlanticElectricalHeaterWithAdjustableTemperatureSetpoint")) {
            widget += getI2GType(data);
        }
        // ClassNotFoundException, NoSuchMethodException and constructor failures are not caught
        // here; they reach the caller through the declared throws Exception.
        Class<?> deviceClass = Class.forName("com.drarefen.atlantic.devices.Atlantic" + widget);
        Constructor<?> constructor = deviceClass.getConstructor(JSONObject.class);
        return (Device) constructor.newInstance(data);
    }

    /**
     * Returns "MBLComponent" only when the temporary instance is this heater type and reports
     * Wi-Fi; otherwise it returns "".
     */
    private String getI2GType(JSONObject data) {
        String version = "";
        try {
            // buildDevice returns null on failure, and instanceof is false for null, so the suffix
            // stays empty.
            Device device = buildDevice(data);
            if (device instanceof AtlanticElectricalHeaterWithAdjustableTemperatureSetpoint) {
                AtlanticElectricalHeaterWithAdjustableTemperatureSetpoint i2gDevice = (AtlanticElectricalHeaterWithAdjustableTemperatureSetpoint) device;
                if (i2gDevice.isWifi())  version = "MBLComponent";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * The pairing helper's expect flag and isWaterDrop take priority. After that the checks run in
     * order and the first match wins: a device that is both Pagosa and AEX gets "Pagosa". A device
     * matching none gets "".
     */
    private String getDHWVersion(JSONObject data) {
        String version = "";
        try {
            Device device = buildDevice(data);
            if (device instanceof DomesticHotWaterProduction) {
                DomesticHotWaterProduction dhwDevice = (DomesticHotWaterProduction) device;
                if (WifiPairingHelper.INSTANCE.getExpectWaterDrop() || dhwDevice.isWaterDrop()) {
                    version = "WaterDrop";
                    // Clearing the flag here means it is used by one DHW device only; later DHW
                    // devices go back to the model checks.
                    WifiPairingHelper.INSTANCE.setExpectWaterDrop(false);
                } else {
                    if (dhwDevice.isPagosa()) version = "Pagosa";
                    else if (dhwDevice.isAex()) version = "AEX";
                    else if (dhwDevice.isMural()) version = "Mural";
                    else if (dhwDevice.isSplit()) version = "Split";
                    else if (dhwDevice.isCE()) version = "CE";
                    else if (dhwDevice.isCV4()) version = "CV4";
                    else if (dhwDevice.isCV4E()) version = "CV4E";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Instantiates the unsuffixed widget class, then adds each entry of "states" so the instance
     * carries the device's reported states when it is queried.
     */
    private Device buildDevice(JSONObject data) {
        String widget = data.optString("widget");
        Device device = null;
        try {
            Class<?> deviceClass = Class.forName("com.drarefen.atlantic.devices.Atlantic" + widget);
            Constructor<?> constructor = deviceClass.getConstructor(JSONObject.class);
            // The device is assigned before the state loop. An exception inside the loop therefore
            // returns a device with only the states added so far, while an exception during
            // construction returns null.
            device = (Device) constructor.newInstance(data);
            // add all states
            JSONArray dataStates = data.optJSONArray("states");
            if (dataStates != null) {
                for (int i = 0; i < dataStates.length(); i++) {
                    JSONObject json = dataStates.optJSONObject(i);
                    DeviceState deviceState = new DeviceState(json);
                    device.addState(deviceState);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return device;
    }
}
