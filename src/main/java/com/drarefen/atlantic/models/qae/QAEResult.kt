/*
 * Exposes the nested baqi AQI value directly as airQuality.
 */
package com.drarefen.atlantic.models.qae

data class QAEResult(
    val data: QAEData
) {
    val airQuality : Int
        get() = data.indexes.baqi.airQuality
}
