/*
 * Keeps settings devices that require a place association but do not yet have one.
 */
package com.drarefen.atlantic.helpers

import com.drarefen.atlantic.devices.ISettingsDevice

object UnassociatedSettingsDevicePredicate : (ISettingsDevice) -> Boolean {
    override fun invoke(it: ISettingsDevice) = it.hasToBeAssociatedToPlace() && !it.isAssociatedToPlace
}
