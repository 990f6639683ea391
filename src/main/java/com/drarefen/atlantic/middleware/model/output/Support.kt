/*
 * Maps the JSON keys Brand and Mail onto a brand and a mail string.
 */
package com.drarefen.atlantic.middleware.model.output

import com.google.gson.annotations.SerializedName
import com.drarefen.atlantic.middleware.model.enums.Brand

data class Support(
        @SerializedName("Brand")
        val brand: Brand,
        @SerializedName("Mail")
        val mail: String
)
