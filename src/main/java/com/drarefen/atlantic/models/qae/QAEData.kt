/*
 * Gson model of one air-quality reading: a timestamp string, an availability flag and the nested
 * index values.
 */
package com.drarefen.atlantic.models.qae

import com.google.gson.annotations.SerializedName

data class QAEData(
    @SerializedName("datetime")
    val dateTime : String,
    @SerializedName("data_available")
    val isDataAvailable : Boolean,
    @SerializedName("indexes")
    val indexes : QAEIndexes,
)
