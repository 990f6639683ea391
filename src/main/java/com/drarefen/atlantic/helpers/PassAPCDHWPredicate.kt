/*
 * Keeps DHW devices that are boilers, or that are in CUMULATED configuration with DHW derogation
 * AVAILABLE.
 */
package com.drarefen.atlantic.helpers

import com.drarefen.atlantic.devices.AtlanticAtlanticPassAPCDHW
import com.drarefen.epos.device.EPOSDevicesStates

object PassAPCDHWPredicate : (AtlanticAtlanticPassAPCDHW) -> Boolean {
    override fun invoke(it: AtlanticAtlanticPassAPCDHW): Boolean {
        // A boiler passes at once; otherwise both states must hold, so a CUMULATED device with
        // derogation unavailable gives false.
        return it.isBoiler
                || (it.passAPCDHWConfigurationState == EPOSDevicesStates.PassAPCDHWConfigurationState.CUMULATED
                && it.dhwDerogationAvailabilityState == EPOSDevicesStates.AvailabilityState.AVAILABLE)
    }
}
