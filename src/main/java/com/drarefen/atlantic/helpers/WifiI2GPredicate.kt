/*
 * Keeps MBLComponent adjustable-setpoint heaters whose isWifi flag is true, the opposite of the
 * NonWifi I2G predicates' test.
 */
package com.drarefen.atlantic.helpers

import com.drarefen.atlantic.devices.AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpointMBLComponent

object WifiI2GPredicate : (AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpointMBLComponent) -> Boolean {
    override fun invoke(it: AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpointMBLComponent) =
        it.isWifi
}
