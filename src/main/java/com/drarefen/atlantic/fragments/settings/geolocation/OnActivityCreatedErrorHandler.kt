/*
 * Rx error consumer that prints the throwable's stack trace; null input throws.
 */
package com.drarefen.atlantic.fragments.settings.geolocation

import io.reactivex.functions.Consumer

internal object OnActivityCreatedErrorHandler : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        t!!.printStackTrace()
    }
}
