/*
 * Holds a postal code format that Gson maps to capitalized JSON keys: an example, a keyboard, an
 * optional prefix and a pattern.
 */
package com.drarefen.atlantic.middleware.model.country

import com.google.gson.annotations.SerializedName

data class PostalCodeInfo(
    @SerializedName("Example") val example: String = "",
    @SerializedName("Keyboard") val keyboard: Keyboard,
    @SerializedName("Prefix") val prefix: String?,
    @SerializedName("Regex") val regex: String = "",

    )
