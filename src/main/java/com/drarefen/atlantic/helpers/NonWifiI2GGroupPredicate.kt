/*
 * Keeps adjustable-setpoint heaters whose isWifi flag is false; the test is identical to
 * NonWifiI2GInRoomPredicate's.
 */
package com.drarefen.atlantic.helpers

import com.drarefen.atlantic.devices.AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint

object NonWifiI2GGroupPredicate : (AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint) -> Boolean {
    override fun invoke(it: AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint) = !it.isWifi
}
