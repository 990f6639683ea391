package com.drarefen.atlantic.geolocation.geofence

import android.content.Intent
import android.util.Log
import com.drarefen.atlantic.DemoApp
import fr.drarefen.core.LocalDataManager
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

/** Job 92: after a reboot the stored geofences go to the geofencing client again. */
@RunWith(RobolectricTestRunner::class)
class BootReceiverTest {

    @Test
    fun bootAddsTheStoredGeofencesAgain() {
        val store = LocalDataManager.getInstance()
        store.addToList("keyGeofences", MyGeofence("1234-5678-9012|a1", 45.764043, 4.835659, 2000, true))
        // Set when they were added before the reboot.
        store.saveCrypte("keyAddedGeofence", "true")

        RuntimeEnvironment.getApplication().sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))

        // The client answers the request; on this host, without Play services, with a failure.
        DemoApp.await { ShadowLog.getLogsForTag(GeofenceManager.TAG).firstOrNull { it.type == Log.WARN } }
        assertTrue(ShadowLog.getLogsForTag(GeofenceManager.TAG).none { it.msg == "Geofences already added" })
    }
}
