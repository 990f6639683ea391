/*
 * Contract for a device's control screen. It builds the steering view and its toolbar for a parent
 * ViewGroup. It also supplies the label, temperature, current mode, target bounds, selectable
 * modes, steerable devices in the room and the ambiance text.
 */
package com.drarefen.atlantic.devices;

import android.content.Context;
import android.view.ViewGroup;

import com.drarefen.atlantic.models.DeviceMode;
import com.drarefen.atlantic.views.devices.steering.DeviceSteeringView;
import com.drarefen.atlantic.views.devices.steering.toolbar.DeviceToolbarActionView;

import java.util.List;

public interface ISteeringDevice {
    DeviceSteeringView getDeviceSteeringView(Context context, ViewGroup parent);

    String getSteeringLabel();

    DeviceToolbarActionView getSteeringToolbarActionView(Context context, ViewGroup parent);

    float getTemperature();

    DeviceMode getSteeringCurrentMode();

    float getDeviceMinTargetTemperature();

    float getDeviceMaxTargetTemperature();

    List<DeviceMode> getDeviceModes();

    List<ISteeringDevice> getDevicesInRoom();

    String getSteeringAmbianceTemperature();
}
