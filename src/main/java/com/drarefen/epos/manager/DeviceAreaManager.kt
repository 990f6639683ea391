package com.drarefen.epos.manager

import com.drarefen.epos.device.Device
import com.drarefen.epos.models.Place
import com.drarefen.epos.provider.device.EPDeviceRequest

/**
 * The areas (places) of the setup and the devices in them, read from [EPPlacesManager], which
 * holds the places.
 */
class DeviceAreaManager private constructor() {

    /** The home, whose rooms are the other places; null before the places are loaded. */
    val rootPlace: Place?
        get() = EPPlacesManager.getInstance().rootPlace

    /**
     * @return the rooms, the root place left out
     */
    fun getAllPlace(): List<Place> = EPPlacesManager.getInstance().allPlaces

    /**
     * @return the room with this OID, or the root place when the OID is the home's
     */
    fun getPlaceById(placeOID: String?): Place? = EPPlaceManager.getInstance().getPlace(placeOID)

    fun getDevicesByPlaceOID(placeOID: String?): List<Device> = EPPlaceManager.getInstance().getDevicesByPlaceOID(placeOID)

    /**
     * Moves the device to the place. The device manager tells of the moved device once the server
     * has moved it.
     *
     * @return the request id, -1 when nothing was sent (no place given)
     */
    fun startRelocateDevice(deviceUrl: String, placeOID: String?): Int {
        if (placeOID == null) {
            return -1
        }
        return EPDeviceRequest.startRelocateDevice(deviceUrl, placeOID)
    }

    companion object {
        @Volatile
        private var INSTANCE: DeviceAreaManager? = null

        @JvmStatic
        fun getInstance(): DeviceAreaManager =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: DeviceAreaManager().also { INSTANCE = it }
            }
    }
}
