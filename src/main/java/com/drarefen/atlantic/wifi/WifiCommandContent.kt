/*
 * A single request holding a target node, a function code and the value payload.
 */
package com.drarefen.atlantic.wifi

data class WifiCommandContent(
    val id: String,
    val nodeId: Int,
    val function: Int,
    val value: WifiValue
)
