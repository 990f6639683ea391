/*
 * Keeps electrical heaters that are not instances of the adjustable-setpoint heater class; the
 * is-check excludes that class's subclasses too.
 */
package com.drarefen.atlantic.helpers

import com.drarefen.atlantic.devices.AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint
import com.drarefen.epos.device.overkiz.AtlanticElectricalHeater

object NonI2GHeaterPredicate : (AtlanticElectricalHeater) -> Boolean {
    override fun invoke(it: AtlanticElectricalHeater) =
        it !is AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint
}
