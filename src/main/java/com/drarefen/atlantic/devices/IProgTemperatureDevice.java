/*
 * Adds comfort and eco temperature bounds and a temperature Fragment to IProgrammableDevice.
 */
package com.drarefen.atlantic.devices;

import androidx.fragment.app.Fragment;

public interface IProgTemperatureDevice extends IProgrammableDevice {

    float getMinComfortTemperature();

    float getMaxComfortTemperature();

    float getMinEcoTemperature();

    float getMaxEcoTemperature();

    Fragment getTemperatureFragment();
}
