/*
 * Applies the same isWifi-false test as NonWifiI2GGroupPredicate but is a separate object, so
 * changing one does not change the other.
 */
package com.drarefen.atlantic.helpers

import com.drarefen.atlantic.devices.AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint

object NonWifiI2GInRoomPredicate : (AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint) -> Boolean {
    override fun invoke(it: AtlanticAtlanticElectricalHeaterWithAdjustableTemperatureSetpoint) = !it.isWifi
}
