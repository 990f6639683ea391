/*
 * Gives subclasses one CompositeDisposable; `clear` disposes subscriptions and keeps it reusable.
 */
package com.drarefen.atlantic.managers

import io.reactivex.disposables.CompositeDisposable

open class RxManager {
    val disposables = CompositeDisposable()

    fun clearDisposable() {
        disposables.clear()
    }
}
