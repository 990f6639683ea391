package com.drarefen.atlantic.middleware.model.output

import com.google.gson.annotations.SerializedName

/**
 * Gson bypasses Kotlin defaults here, so surveys can be null when the JSON omits Surveys.
 */
data class Campaign(
    /**
     * ID unique de la campagne
     */
    @SerializedName("Id")
    val id: Int,

    /**
     * Liste de Survey liée à la campagne
     */
    @SerializedName("Surveys")
    val surveys: List<Survey> = listOf()
)
