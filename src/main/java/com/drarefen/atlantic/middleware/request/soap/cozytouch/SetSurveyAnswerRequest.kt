/*
 * Builds the SOAP POST body that submits a user's answers to one survey. getBody first collects
 * the answer ids into an AnswersIds element, then nests it in SetSurveyAnswerInput with the
 * campaign and survey ids, Atlantic.version, a fixed phone OS label and the comment.
 */
package com.drarefen.atlantic.middleware.request.soap.cozytouch

import com.android.volley.Request
import com.drarefen.atlantic.Atlantic
import com.drarefen.atlantic.middleware.model.output.SetSurveyAnswersInput
import com.drarefen.atlantic.middleware.request.MiddlewareRequest
import com.drarefen.atlantic.middleware.request.SoapEnvelope
import com.drarefen.atlantic.middleware.request.SoapObject
import com.drarefen.atlantic.middleware.request.soap.gateway.checkAndAddStringAttribute

internal class SetSurveyAnswerRequest(
  private val userId: String,
  private val gatewayId: String,
  private val surveyAnswer: SetSurveyAnswersInput
) : MiddlewareRequest() {

  override val method: Int = Request.Method.POST
  override val action: String = "SetSurveyAnswer"
  override var nameSpace: String = "http://tempuri.org/IGAMCozytouch/"
  override val basePath: String = "cozytouch/"

  override fun getBody(): String {
    val answersObject = SoapObject("AnswersIds")
    // Each answer id becomes one attribute named int, so ids [3, 7] make two calls. An empty list
    // leaves AnswersIds without attributes, but it is still attached.
    surveyAnswer.answersId.forEach {
      answersObject.addAttribute("int", it)
    }
    return SoapEnvelope()
      .addHeaders(getXmlHeaders(userId, gatewayId))
      .setBody(
        SoapObject("SetSurveyAnswerInput")
          .addChildren(answersObject)
          .addAttribute("CampaignId", surveyAnswer.campaignId)
          .addAttribute("SurveyId", surveyAnswer.surveyId)
          .addAttribute("AppVersion", Atlantic.version)
          .addAttribute("PhoneOS", "Android")
          .checkAndAddStringAttribute("Comment", surveyAnswer.comment)
      ).build()
  }
}
