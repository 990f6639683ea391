/*
 * Rx error consumer that prints the throwable's stack trace; a null throwable throws instead.
 */
package com.drarefen.atlantic.fragments.settings.geolocation

import io.reactivex.functions.Consumer

internal object DisableGeofenceErrorHandler : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        t!!.printStackTrace()
    }
}
