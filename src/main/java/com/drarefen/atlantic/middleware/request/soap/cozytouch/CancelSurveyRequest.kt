/*
 * Builds the SOAP POST body that cancels one survey for a user and gateway. The envelope takes the
 * XML headers made from userId and gatewayId, and a CancelSurveyRequestInput element carries the
 * survey's campaign id and survey id.
 */
package com.drarefen.atlantic.middleware.request.soap.cozytouch

import com.android.volley.Request
import com.drarefen.atlantic.middleware.model.output.Survey
import com.drarefen.atlantic.middleware.request.MiddlewareRequest
import com.drarefen.atlantic.middleware.request.SoapEnvelope
import com.drarefen.atlantic.middleware.request.SoapObject

internal class CancelSurveyRequest(
  private val userId: String,
  private val gatewayId: String,
  private val survey: Survey
) : MiddlewareRequest() {

  override val method: Int = Request.Method.POST
  override val action: String = "CancelSurveyRequest"
  override var nameSpace: String = "http://tempuri.org/IGAMCozytouch/"
  override val basePath: String = "cozytouch/"

  override fun getBody(): String {
    // Only campaignId and id are read from the Survey; no other field is sent.
    return SoapEnvelope().addHeaders(getXmlHeaders(userId, gatewayId))
      .setBody(
        SoapObject("CancelSurveyRequestInput")
          .addAttribute("CampaignId", survey.campaignId)
          .addAttribute("SurveyId", survey.id)
      ).build()
  }
}
