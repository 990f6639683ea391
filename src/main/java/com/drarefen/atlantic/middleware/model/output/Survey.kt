/*
 * Maps a survey read from JSON, with its answers and event, plus a campaignId that has no JSON
 * key.
 */
package com.drarefen.atlantic.middleware.model.output

import com.google.gson.annotations.SerializedName

/**
 * campaignId defaults to -1 and can be reassigned after construction.
 */
data class Survey(
    @SerializedName("Id")
    val id: Int,
    @SerializedName("Subject")
    val subject: String,
    @SerializedName("Value")
    val value: String,
    @SerializedName("Type")
    val type: String,
    @SerializedName("PossibleAnswersNumber")
    val possibleAnswersNumber: Int,
    @SerializedName("PossibleAnswers")
    val possibleAnswers: List<Answer> = listOf(),
    @SerializedName("Event")
    val event: String,
    var campaignId: Int = -1
)
