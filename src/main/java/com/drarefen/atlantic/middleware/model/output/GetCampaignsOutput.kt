/*
 * Maps the Campaigns JSON array, defaulting to an empty list.
 */
package com.drarefen.atlantic.middleware.model.output

import com.google.gson.annotations.SerializedName

data class GetCampaignsOutput(
    @SerializedName("Campaigns")
    val campaigns: List<Campaign> = emptyList()
)
