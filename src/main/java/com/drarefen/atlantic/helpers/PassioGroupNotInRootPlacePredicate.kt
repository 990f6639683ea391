/*
 * Drops the map entry whose place-OID key equals the root place's OID, ignoring case.
 */
package com.drarefen.atlantic.helpers

import com.drarefen.epos.device.Device
import com.drarefen.epos.manager.EPPlaceManager

object PassioGroupNotInRootPlacePredicate : (Map.Entry<String, List<Device>>) -> Boolean {
    /**
     * With no root place, no entry is dropped.
     */
    override fun invoke(it: Map.Entry<String, List<Device>>) =
        !it.key.equals(EPPlaceManager.getInstance().rootPlace?.placeOID, true)
}
