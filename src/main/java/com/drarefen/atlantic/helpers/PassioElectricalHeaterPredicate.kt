/*
 * Keeps plain epos electrical heaters and rejects the adjustable-setpoint and towel-dryer
 * subtypes.
 */
package com.drarefen.atlantic.helpers

import com.drarefen.epos.device.Device
import com.drarefen.epos.device.overkiz.AtlanticElectricalHeater
import com.drarefen.epos.device.overkiz.AtlanticElectricalHeaterWithAdjustableTemperatureSetpoint
import com.drarefen.epos.device.overkiz.AtlanticElectricalTowelDryer

object PassioElectricalHeaterPredicate : (Device?) -> Boolean {

    override fun invoke(device: Device?): Boolean {
        // An is-check on null is false, so a null device gives false rather than throwing.
        return device is AtlanticElectricalHeater
                && device !is AtlanticElectricalHeaterWithAdjustableTemperatureSetpoint
                && device !is AtlanticElectricalTowelDryer
    }
}
