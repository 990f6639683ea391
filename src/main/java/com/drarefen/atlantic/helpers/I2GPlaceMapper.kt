/*
 * Resolves an adjustable-setpoint heater to its Place by looking up its placeOID in the shared
 * EPPlaceManager; the result is nullable, so callers must handle a missing place.
 */
package com.drarefen.atlantic.helpers

import com.drarefen.atlantic.devices.AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint
import com.drarefen.epos.manager.EPPlaceManager
import com.drarefen.epos.models.Place

object I2GPlaceMapper : (AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint) -> Place? {
    override fun invoke(it: AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint) =
        EPPlaceManager.getInstance().getPlace(it.placeOID)
}
