package com.drarefen.atlantic.extensions

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

/**
 * The member addListener takes precedence over this extension, so this does not recurse; the
 * animator is returned for chaining.
 */
fun Animator.addListener(listener: Animator.AnimatorListener): Animator {
    this.addListener(listener)
    return this
}

/**
 * Extension function to Animator that also returns the animator to chain multiple listeners.
 */
fun Animator.addOnEndAnimation(callback: () -> Unit): Animator {
    this.addListener(object : AnimatorListenerAdapter() {
        // Also runs after a cancel, since a cancelled animation ends too.
        override fun onAnimationEnd(animation: Animator?) {
            callback()
        }
    })
    return this
}
