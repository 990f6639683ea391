package com.drarefen.atlantic.helpers

import com.drarefen.atlantic.devices.IProgrammableDevice

/**
 * {@link ProgrammableDeviceFilter} is a filter that eliminate devices that don't support prog.
 */
internal object ProgrammableDeviceFilter: (IProgrammableDevice) -> Boolean {
    /**
     * Keeps a device only when isProgAllowed is true, so the object can be passed straight to
     * filter.
     */
    override fun invoke(programmableDevice: IProgrammableDevice): Boolean {
        return programmableDevice.isProgAllowed
    }
}
