package com.drarefen.atlantic.middleware.model.output

import com.google.gson.annotations.SerializedName

/**
 * SerializedName binds the capitalised JSON keys Id and Value to these lowercase properties.
 */
data class Answer(
    /**
     * ID de réponse
     */
    @SerializedName("Id")
    val id: Int,

    /**
     * Valeur de la réponse
     */
    @SerializedName("Value")
    val value: String
)
