package com.drarefen.epos.utils

import com.drarefen.epos.models.DeviceState
import kotlin.math.roundToInt

object DeviceStateUtils {

    /**
     * The state's value as a whole number, such as a percentage or a closure position: "40" gives
     * 40 and "39.6" gives 40. A null state or a non-numeric value gives 0.
     */
    @JvmStatic
    fun getExactDeviceStateValue(state: DeviceState?): Int {
        val value = state?.value ?: return 0
        return value.toIntOrNull() ?: value.toFloatOrNull()?.takeUnless { it.isNaN() }?.roundToInt() ?: 0
    }
}
