/*
 * Maps a 1-based seek bar position to the value at that index of the array, so position 2 returns
 * valueAt(1). Positions outside 1..size pass through unchanged.
 */
package com.drarefen.atlantic.fragments.settings.geolocation

import android.util.SparseIntArray

import com.drarefen.atlantic.views.DiscreteSeekBar

internal class SeekBarValueTransformer constructor(private val values: SparseIntArray)
    : DiscreteSeekBar.NumericTransformer() {
    override fun transform(value: Int): Int {
        var target = value
    
        if (values.size() > 0 && value - 1 >= 0 && value - 1 < values.size()) {
            target = values.valueAt(value - 1)
        }
    
        return target
    }
}
