/*
 * Hides the fragment's map overlay, then posts the delayed stage 500 ms later. Handler() binds to
 * the calling thread's looper, so run needs a looper thread.
 */
package com.drarefen.atlantic.fragments.settings.geolocation

import android.location.Location
import android.os.Handler

class MoveToLocationRunnable internal constructor(
    internal val fragment: GeolocSettingsFragment,
    internal val addMarker: Boolean,
    internal val location: Location,
    internal val zoom: Float) : Runnable {
    override fun run() {
        fragment.showMapOverlay(false)
        Handler().postDelayed(MoveToLocationDelayedRunnable(this), 500)
    }
}
