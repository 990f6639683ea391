/*
 * A register address plus optional fields, which Gson omits when left null.
 */
package com.drarefen.atlantic.wifi

data class WifiValue(
    val startingAddress: Int,
    val data: String? = null,
    val quantity: Int? = null,
    val dataSize: Int? = null
)
