/*
 * Wraps the baqi object read from the JSON indexes key.
 */
package com.drarefen.atlantic.models.qae

import com.google.gson.annotations.SerializedName

data class QAEIndexes(
    @SerializedName("baqi")
    val baqi : QAEBaqi,
)
