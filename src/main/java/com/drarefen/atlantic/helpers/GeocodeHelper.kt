package com.drarefen.atlantic.helpers

import android.content.Context
import android.location.Address
import android.location.Geocoder
import java.io.IOException
import java.util.Locale

/**
 * Both lookups build a new Geocoder with the default locale at call time. They return at most one
 * address for coordinates and up to five for a name, and they can block on I/O.
 */
object GeocodeHelper {
    /**
     * @param context
     * @param lat     latitude
     * @param lng     longitude
     * @return list of Address
     */
    fun getAddressFromLocation(context: Context, lat: Double, lng: Double): List<Address> =
            Geocoder(context, Locale.getDefault())
                    .getFromLocation(lat, lng, 1)

    /**
     * @param context
     * @param address the address
     * @return list of Address
     */
    @Throws(IOException::class)
    fun getAddressFromValue(context: Context, address: String): List<Address> =
            Geocoder(context, Locale.getDefault())
                    .getFromLocationName(address, 5)
}
