/*
 * Settings-list contract on top of IAtlanticDevice. It covers visibility, name, availability,
 * power, place, model and signal data, along with the rules for deleting, moving, winking and
 * placing a device.
 */
package com.drarefen.atlantic.devices;

public interface ISettingsDevice extends IAtlanticDevice {
    boolean showInSettings();

    String getDeviceName(boolean isFullName);

    boolean isDeviceAvailable();

    String getPowerState();

    String getDevicePlace();

    String getModelState();

    float getRssiLevelState();

    void deleteDevice();

    boolean canBeMoved();

    boolean isAssociatedToPlace();

    boolean isWinkableDevice();

    boolean isPodDevice();

    boolean showPlace();

    boolean hasToBeAssociatedToPlace();
}
