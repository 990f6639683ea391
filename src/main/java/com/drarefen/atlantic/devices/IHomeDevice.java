/*
 * Contract for a device's home-screen entry. It covers the label, mode and value text built with a
 * Context, background and mode colours as ints, ambiance temperature, the warning flag, and the
 * View that shows the entry.
 */
package com.drarefen.atlantic.devices;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.drarefen.atlantic.models.DeviceMode;

public interface IHomeDevice {
    boolean shouldBeOnHome();

    String getHomeLabel();

    String getContentMode(Context context);

    String getContentValue(Context context);

    int getHomeBackgroundColor();

    int getHomeModeColor();

    String getHomeAmbianceTemperature();

    DeviceMode getCurrentDeviceMode();

    boolean hasWarning();

    View getHomeView(Context context, ViewGroup parentView);

    boolean displayAmbianceTemperature();
}
