package com.drarefen.atlantic.helpers

import com.drarefen.atlantic.devices.IRefreshStatesDevice
import com.drarefen.epos.device.Device

/**
 * {@link RefreshStatesDeviceFilter} is a filter that eliminate devices that don't have
 * all states in deviceStatesToCheck
 */
internal object RefreshStatesDeviceFilter: (IRefreshStatesDevice) -> Boolean {
    override fun invoke(refreshStatesDevice: IRefreshStatesDevice): Boolean {
        // The cast requires every IRefreshStatesDevice given here to also be a Device, otherwise
        // it throws ClassCastException.
        val states: MutableList<String> = (refreshStatesDevice as Device).deviceStates
                .map { it.name }
                .toMutableList()

        // An empty deviceStatesToCheck always passes, and a name listed twice only has to be
        // present once.
        return states.containsAll(refreshStatesDevice.deviceStatesToCheck)
    }
}
