/*
 * Response wrapper for pricings, read by Gson from the "Pricings" key; the list may be null.
 */
package com.drarefen.atlantic.middleware.model.output

import com.google.gson.annotations.SerializedName

data class GetPricingsOutput(
    @SerializedName("Pricings")
    val pricings: List<Pricing>? = ArrayList()
)
