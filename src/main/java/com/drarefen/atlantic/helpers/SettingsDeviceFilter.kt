package com.drarefen.atlantic.helpers

import com.drarefen.atlantic.devices.ISettingsDevice

/**
 * {@link SettingsDeviceFilter} is a filter that eliminate devices that don't show app settings.
 */
internal object SettingsDeviceFilter: (ISettingsDevice) -> Boolean {
    /**
     * Keeps a device only when showInSettings() returns true for it.
     */
    override fun invoke(settingsDevice: ISettingsDevice): Boolean {
        return settingsDevice.showInSettings()
    }
}
