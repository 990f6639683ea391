package com.drarefen.epos.listeners;

import com.drarefen.epos.models.DeviceState;

import java.util.List;

/**
 * Changes of the setup's devices. Every method does nothing unless overridden, so a listener
 * implements only the changes it follows.
 */
public interface DeviceManagerListener {

    /** A device was added to the setup. */
    default void onDeviceCreated(String deviceUrl) {
    }

    /** A device's definition or label changed. */
    default void onDeviceUpdated(String deviceUrl) {
    }

    /** A device was removed from the setup. */
    default void onDeviceRemoved(String deviceUrl) {
    }

    /** Several devices changed at once, for example after a refresh of the setup. */
    default void onDeviceEvent(List<String> deviceUrls) {
    }

    /** Some states of a device took new values. */
    default void onDeviceStateChanged(String deviceUrl, List<DeviceState> deviceStates) {
    }
}
