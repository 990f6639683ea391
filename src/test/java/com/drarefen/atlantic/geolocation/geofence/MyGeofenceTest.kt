/*
 * Two geofences are appended one after the other under the same list key in the store and read
 * back as a typed list. They differ in id suffix, radius and final flag. The check relies on
 * MyGeofence equality and on the store keeping insertion order.
 */
package com.drarefen.atlantic.geolocation.geofence

import fr.drarefen.core.LocalDataManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Geofences kept in the encrypted preferences, the way GeofenceManager stores and reads them. */
@RunWith(RobolectricTestRunner::class)
class MyGeofenceTest {

    @Test
    fun geofencesSurviveTheirJsonRoundTripThroughTheStore() {
        // Binds the store to the test application before getInstance is called.
        LocalDataManager.createNewInstance(RuntimeEnvironment.getApplication())
        val store = LocalDataManager.getInstance()
        val enter = MyGeofence("1234-5678-9012|a1", 45.764043, 4.835659, 2000, true)
        val exit = MyGeofence("1234-5678-9012|b2", 45.764043, 4.835659, 1000, false)

        store.addToList("keyGeofences", enter)
        store.addToList("keyGeofences", exit)

        // List equality compares element by element, so both the values and the order must
        // survive.
        assertEquals(listOf(enter, exit), store.getList<MyGeofence>("keyGeofences"))
    }
}
