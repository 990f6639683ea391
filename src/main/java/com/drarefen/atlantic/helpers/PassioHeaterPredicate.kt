/*
 * Keeps atlantic electrical heaters that are neither the epos adjustable-setpoint heater type nor
 * the atlantic towel-dryer type.
 */
package com.drarefen.atlantic.helpers

import com.drarefen.atlantic.devices.AtlanticAtlanticElectricalHeater
import com.drarefen.atlantic.devices.AtlanticAtlanticElectricalTowelDryer
import com.drarefen.epos.device.overkiz.AtlanticElectricalHeaterWithAdjustableTemperatureSetpoint

object PassioHeaterPredicate : (AtlanticAtlanticElectricalHeater) -> Boolean {
    /**
     * The setpoint check uses the epos class, whereas NonI2GHeaterPredicate checks the atlantic
     * class.
     */
    override fun invoke(it: AtlanticAtlanticElectricalHeater) =
        it !is AtlanticElectricalHeaterWithAdjustableTemperatureSetpoint && it !is AtlanticAtlanticElectricalTowelDryer
}
