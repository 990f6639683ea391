package com.drarefen.atlantic.middleware.model

/**
 * @property isReliable Tells if the value of the remaining hot water is trustable
 * @property percentage remaining hot water percentage
 */
data class GetRemainingHotWater(
    val isReliable: Boolean = false,
    val percentage: Int = -1
)
