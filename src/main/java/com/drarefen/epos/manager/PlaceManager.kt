package com.drarefen.epos.manager

import com.drarefen.epos.device.Device
import com.drarefen.epos.models.Place

/**
 * The devices of the setup grouped by place. Nothing is stored here: the groups are read from the
 * devices' place OIDs, and the places from [EPPlacesManager].
 */
class PlaceManager private constructor() {

    /**
     * The devices of the setup by the OID of the place they are in; places without devices are
     * left out. A new map is built on each read.
     */
    val allDevicesByPlaceOID: Map<String, List<Device>>
        get() = DeviceManager.getInstance().getDevices().groupBy { it.placeOID }

    /**
     * @return the room with this OID, or the root place when the OID is the home's
     */
    fun getPlaceById(placeOID: String?): Place? = EPPlaceManager.getInstance().getPlace(placeOID)

    /**
     * The device has joined the place its place OID names: the listeners of the places hear that
     * this place changed.
     */
    fun addDevice(device: Device) {
        val place = getPlaceById(device.placeOID) ?: return
        EPPlacesManager.getInstance().notifyPlaceUpdated(place)
    }

    companion object {
        @Volatile
        private var INSTANCE: PlaceManager? = null

        @JvmStatic
        fun getInstance(): PlaceManager =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: PlaceManager().also { INSTANCE = it }
            }
    }
}
