/*
 * Saves the geolocation settings for a user and gateway. It shows the progress dialog, unregisters
 * geofences, then adds the fragment's freshly built geofences off the main thread. On completion,
 * SetupUpdateAction pushes updateSetupData to the server, and results reach the fragment on the
 * main thread.
 */
package com.drarefen.atlantic.fragments.settings.geolocation

import com.drarefen.atlantic.geolocation.geofence.GeofenceManager
import com.drarefen.atlantic.middleware.model.UpdateSetupData

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

internal class SaveConfigurationLambda constructor(
    internal val updateSetupData: UpdateSetupData,
    internal val fragment: GeolocSettingsFragment) : (String, String) -> Unit {
    override fun invoke(userId: String, gatewayId: String) {
        fragment.progressDialog.show()
    
        // buildGeofences() and addGeofences(...) are called here while the chain is assembled on
        // the calling thread, before unregistering has run.
        GeofenceManager.getInstance().unregisterGeofences()
            .andThen(
                GeofenceManager.getInstance().addGeofences(fragment.buildGeofences(), true)
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(SetupUpdateAction(this, userId, gatewayId), object : Consumer<Throwable> {
                // Any failure in unregistering or adding reports false, without the error.
                override fun accept(t: Throwable?) {
                    fragment.notifyResult(false)
                }
            })
    }
}
