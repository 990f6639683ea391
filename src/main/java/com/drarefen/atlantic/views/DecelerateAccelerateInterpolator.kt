/*
 * Eases an animation along a sine curve, 0.5 + sin(π(t+1))/2. It gives 0.5 at t=0, 0 at t=0.5 and
 * 0.5 at t=1.
 */
package com.drarefen.atlantic.views

import android.content.Context
import android.util.AttributeSet
import android.view.animation.Interpolator

class DecelerateAccelerateInterpolator : Interpolator {
    @JvmOverloads
    constructor(context: Context? = null, attrs: AttributeSet? = null) : super()
    override fun getInterpolation(input: Float): Float {
        return (Math.sin(Math.PI * (input + 1)) / 2.0).toFloat() + 0.5f
    }
}
