/*
 * Singleton function object used as a filter: it keeps adjustable-setpoint heaters whose current
 * device mode is AUTO.
 */
package com.drarefen.atlantic.helpers

import com.drarefen.atlantic.devices.AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint
import com.drarefen.atlantic.models.DeviceMode

object AutoModeI2GPredicate : (AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint) -> Boolean {
    /**
     * Any other mode gives false.
     */
    override fun invoke(it: AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint) =
        it.currentDeviceMode == DeviceMode.AUTO
}
