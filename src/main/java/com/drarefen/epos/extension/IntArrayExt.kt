/*
 * Scales RGB triples by an intensity from 0 to 100 and reverses that scaling. Both public
 * functions read only the first three elements, clamp each channel to 0–255, and replace an
 * all-zero result with 255,227,0.
 */
package com.drarefen.epos.extension

import android.graphics.Color
import kotlin.math.roundToInt

fun IntArray.getRealRGB(intensity: Int): IntArray {
    // Returning early avoids dividing by zero, and this black result skips convertIfBlack.
    if (intensity == 0) {
        return intArrayOf(0, 0, 0)
    } else {
        // Undoes the scaling. For intensity 50, the factor is 2.0, so [100, 50, 200] becomes [200,
        // 100, 400] and is clamped to [200, 100, 255].
        val intensityFactor = 100.0f / intensity
        val red = (this[0] * intensityFactor).roundToInt()
        val green = (this[1] * intensityFactor).roundToInt()
        val blue = (this[2] * intensityFactor).roundToInt()
        val realRGB = intArrayOf(rangeCheck(red, 0, 255), rangeCheck(green, 0, 255), rangeCheck(blue, 0, 255))
        return convertIfBlack(realRGB)
    }
}

fun IntArray.getRGBWithIntensity(intensity: Int): IntArray {
    // For intensity 40, the factor is 0.4, so [10, 20, 255] becomes [4, 8, 102]. [1, 1, 1] rounds
    // to all zeros and so comes back as 255,227,0.
    val intensityFactor = intensity / 100.0f
    val red = (this[0] * intensityFactor).roundToInt()
    val green = (this[1] * intensityFactor).roundToInt()
    val blue = (this[2] * intensityFactor).roundToInt()
    val rgbWithIntensity = intArrayOf(rangeCheck(red, 0, 255), rangeCheck(green, 0, 255), rangeCheck(blue, 0, 255))
    return convertIfBlack(rgbWithIntensity)
}

private fun getIntensityFromRGB(r: Int, g: Int, b: Int): Int {
    val hsv = FloatArray(3)
    Color.RGBToHSV(r, g, b, hsv)
    return (100.0f * hsv[2]).roundToInt()
}

private fun convertIfBlack(rgb: IntArray): IntArray {
    return if (rgb[0] == 0 && rgb[1] == 0 && rgb[2] == 0) {
        intArrayOf(255, 227, 0)
    } else {
        rgb
    }
}

/**
 * Clamps a value into the inclusive range from minValue to maxValue.
 */
private fun rangeCheck(presentValue: Int, minValue: Int, maxValue: Int): Int {
    return if (presentValue < minValue) minValue else if (presentValue > maxValue) maxValue else presentValue
}
