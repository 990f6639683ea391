/*
 * Carries answer ids and a comment for a campaign's survey.
 */
package com.drarefen.atlantic.middleware.model.output

data class SetSurveyAnswersInput(
    val campaignId: Int,
    val surveyId: Int,
    val answersId: List<Int> = listOf(),
    val comment: String = ""
)
