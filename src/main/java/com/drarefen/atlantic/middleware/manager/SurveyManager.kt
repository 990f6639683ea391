/*
 * Caches the campaigns fetched from the server, picks a survey for an event, and decides from
 * stored history for each gateway whether that survey should be shown. startGetCampaigns fills the
 * shared campaigns list that getSurvey reads, and a successful answer or cancel triggers a fresh
 * fetch. History is kept under the "keySurveyPref" key as SurveyPref records, one per gateway and
 * event. updateSurveyPreferences bumps a record's count and timestamps, shouldShowSurvey reads it,
 * and clearSurveyPreference drops every record of one gateway. Surveys are only returned for
 * accounts whose country maps to France.
 */
package com.drarefen.atlantic.middleware.manager

import com.drarefen.atlantic.extensions.daysDiff
import com.drarefen.atlantic.helpers.DeviceHelper
import com.drarefen.atlantic.managers.ATAccountManager
import com.drarefen.atlantic.middleware.SoapCallback
import com.drarefen.atlantic.middleware.model.MiddlewareError
import com.drarefen.atlantic.middleware.model.output.Campaign
import com.drarefen.atlantic.middleware.model.output.GetCampaignsOutput
import com.drarefen.atlantic.middleware.model.output.ResultOutput
import com.drarefen.atlantic.middleware.model.output.SetSurveyAnswersInput
import com.drarefen.atlantic.middleware.model.output.Survey
import com.drarefen.atlantic.middleware.request.soap.cozytouch.CancelSurveyRequest
import com.drarefen.atlantic.middleware.request.soap.cozytouch.GetCampaignsRequest
import com.drarefen.atlantic.middleware.request.soap.cozytouch.SetSurveyAnswerRequest
import com.drarefen.atlantic.models.SurveyPref
import com.drarefen.epos.manager.CountryInformationManager
import com.drarefen.epos.manager.GatewayManager
import org.json.JSONArray
import org.json.JSONException
import java.util.Calendar
import kotlin.math.abs

class SurveyManager private constructor() {
    companion object {
        @JvmStatic
        @get:JvmName("getInstanceProp")
        val instance: SurveyManager by lazy { SurveyManager() }
        @JvmStatic
        fun getInstance(): SurveyManager = instance
    }

    /**
     * The list is replaced by each successful fetch that returns a non-null result; getSurvey
     * scans it in order, so the first matching survey in list order wins.
     */
    val campaigns: MutableList<Campaign> = mutableListOf()

    fun getSurvey(event: SurveyEvent): Survey? {
        val account = ATAccountManager.getAccount()
        // With no account, the country check is skipped and a survey can still be returned.
        if (account != null) {
            val countryCode =
                CountryInformationManager.getInstance().getEpCountryFromApiString(account.country)
            if (countryCode != CountryInformationManager.EPCountry.EPCountryFrance) {
                return null
            }
        }
        // Any exception while collecting the surveys falls through to the null return below.
        try {
            // Extract Surveys and set campaignId to each survey
            val combineArray = mutableListOf<Survey>()
            // Each cached survey is stamped with its campaign's id in place, so the returned
            // survey carries the id of the campaign it came from.
            for (campaign in campaigns) {
                campaign.surveys.forEach {
                    it.campaignId = campaign.id
                    combineArray.add(it)
                }
            }
            // Matches on the enum constant name, e.g. "ComfortLevel"; if no survey has that event,
            // the result is null.
            return combineArray.find { it.event == event.toString() }
        } catch (e: Exception) {
            // do nothing
        }
        return null
    }

    fun shouldShowSurvey(survey: Survey): Boolean {
        val gateway = GatewayManager.getInstance().currentGateWay
        if (gateway != null) {
            // The lookup pairs the current gateway id with the survey's event; when nothing
            // matches, null is passed on, which each rule treats as having no history.
            val arrSurveyPref = fr.drarefen.core.LocalDataManager.getInstance()
                .getPreference("keySurveyPref", SurveyPref::class.java)
            // filter arrSurveyPref by Gateway.GateWayId and Survey.event
            val surveyPref: SurveyPref? = arrSurveyPref.find { pref ->
                pref.gatewayId == gateway.gateWayId &&
                    pref.event == SurveyEvent.valueOf(survey.event)
            }
            // valueOf throws IllegalArgumentException for an event string that names no
            // SurveyEvent constant, so the survey's event must be one of the two names.
            when (SurveyEvent.valueOf(survey.event)) {
                SurveyEvent.ComfortLevel -> {
                    return shouldShowComfortSurvey(surveyPref)
                }
                SurveyEvent.TemperatureChange -> {
                    return shouldShowTemperatureSurvey(surveyPref)
                }
                else -> {
                    // do nothing
                }
            }
        }
        // With no current gateway, no survey is shown.
        return false
    }

    fun clearSurveyPreference(gatewayId: String) {
        val localDataManager = fr.drarefen.core.LocalDataManager.getInstance()
        // A missing stored value is treated as an empty array, so the rewrite below just stores an
        // empty array.
        val storedSurveyPref = localDataManager.getCrypte("keySurveyPref") ?: "[]"
        try {
            val arrSurveyPref = JSONArray(storedSurveyPref)
            val newSurveyArray = JSONArray()
            for (i in 0 until arrSurveyPref.length()) {
                val jsonObject = arrSurveyPref.getJSONObject(i)
                //Get all surveys of other gateways
                if (jsonObject.optString("gatewayId") != gatewayId) {
                    newSurveyArray.put(jsonObject)
                }
            }
            // A malformed stored value throws JSONException before this point, leaving storage
            // unchanged.
            localDataManager.saveCrypte("keySurveyPref", newSurveyArray.toString())
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun updateSurveyPreferences(survey: Survey) {
        // Without a current gateway, nothing is recorded.
        val gateway = GatewayManager.getInstance().currentGateWay ?: return
        val arrSurveyPref = fr.drarefen.core.LocalDataManager.getInstance()
            .getPreference("keySurveyPref", SurveyPref::class.java)
        val currentTime: Long = Calendar.getInstance().timeInMillis
        val surveyEvent = SurveyEvent.valueOf(survey.event)
        val surveyPref = arrSurveyPref.find { pref ->
            pref.gatewayId == gateway.gateWayId &&
                pref.event == surveyEvent
        }
        if (surveyPref != null) {
            // For an existing record the count grows by one and lastTimeStamp moves to now;
            // firstTimeStamp is set only if it still holds -1.
            surveyPref.count++
            if (surveyPref.firstTimeStamp == -1L) {
                surveyPref.firstTimeStamp = currentTime
            }
            surveyPref.lastTimeStamp = currentTime
        } else {
            // For the first record of this gateway and event, count starts at 1 and both
            // timestamps are now.
            arrSurveyPref.add(
                SurveyPref(
                    gateway.gateWayId, SurveyEvent.valueOf(survey.event),
                    1, currentTime, currentTime
                )
            )
        }
        // The whole list is saved back, which also persists the in-place edit of an existing
        // record.
        fr.drarefen.core.LocalDataManager.getInstance().saveDataObjectAsArray(arrSurveyPref, "keySurveyPref")
    }

    /**
     * With history, a last time of 23:50 and a current time of 00:10 the next day gives true after
     * only 20 minutes, while two times on the same day give false; with no history, the device
     * check decides.
     */
    private fun shouldShowComfortSurvey(surveyPref: SurveyPref?): Boolean {
        val calendar = Calendar.getInstance()
        if (surveyPref != null) {
            val lastTimeStamp = Calendar.getInstance()
            // YEAR and DAY_OF_YEAR are compared, so any earlier calendar day gives true.
            lastTimeStamp.timeInMillis = surveyPref.lastTimeStamp
            // compare if currentTime is different from last Time by a day
            return (calendar.get(Calendar.YEAR) != lastTimeStamp.get(Calendar.YEAR) ||
                    abs(calendar.get(Calendar.DAY_OF_YEAR) -
                    lastTimeStamp.get(Calendar.DAY_OF_YEAR)) > 0)
        }
        // check if installation is more than 7 days
        return DeviceHelper.hasDeviceForMoreThan(7)
    }

    /**
     * With history, the survey shows again once daysDiff from the last recorded time reaches 14,
     * e.g. 13 gives false and 14 gives true; with no history it shows at once.
     */
    private fun shouldShowTemperatureSurvey(surveyPref: SurveyPref?): Boolean {
        if (surveyPref != null) {
            val calendarNow = Calendar.getInstance()
            val diff = calendarNow.daysDiff(surveyPref.lastTimeStamp)
            return diff >= 14
        }
        return true
    }

    fun startGetCampaigns(userId: String, gatewayId: String, callback: SoapCallback<GetCampaignsOutput>?) {
        ASoapManager.getInstance().startRequest(
            GetCampaignsRequest(userId, gatewayId),
            object : SoapCallback<GetCampaignsOutput> {
                override fun onSuccess(result: GetCampaignsOutput?) {
                    // A null result leaves the cache as it was, while a non-null result with no
                    // campaigns empties it.
                    if (result != null) {
                        campaigns.clear()
                        if (result.campaigns.isNotEmpty()) {
                            campaigns.addAll(result.campaigns)
                        }
                    }
                    // The caller's callback runs after the cache is updated, so a getSurvey call
                    // inside it sees the new campaigns; a null callback is allowed.
                    callback?.onSuccess(result)
                }

                override fun onError(error: MiddlewareError?) {
                    callback?.onError(error)
                }
            }, GetCampaignsOutput::class.java
        )
    }

    fun startSetSurveyAnswer(
        userId: String,
        gatewayId: String,
        surveyAnswer: SetSurveyAnswersInput,
        callback: SoapCallback<ResultOutput>
    ) {
        ASoapManager.getInstance().startRequest(
            SetSurveyAnswerRequest(
                userId,
                gatewayId,
                surveyAnswer
            ),
            object : SoapCallback<ResultOutput> {
                override fun onSuccess(result: ResultOutput?) {
                    // The campaigns are fetched again with no callback so the cache reflects the
                    // answer; the caller's onSuccess is invoked right after that call is started.
                    startGetCampaigns(userId, gatewayId, null)
                    callback.onSuccess(result)
                }

                override fun onError(error: MiddlewareError?) {
                    // Errors are passed to the caller unchanged, and no campaign fetch is made.
                    callback.onError(error)
                }
            }, ResultOutput::class.java
        )
    }

    fun startCancelSurveyRequest(
        userId: String,
        gatewayId: String,
        survey: Survey,
        callback: SoapCallback<ResultOutput>
    ) {
        ASoapManager.getInstance().startRequest(
            CancelSurveyRequest(
                userId,
                gatewayId,
                survey
            ),
            object : SoapCallback<ResultOutput> {
                override fun onSuccess(result: ResultOutput?) {
                    // Like answering, a successful cancel fetches the campaigns again before the
                    // caller is notified.
                    startGetCampaigns(userId, gatewayId, null)
                    callback.onSuccess(result)
                }

                override fun onError(error: MiddlewareError?) {
                    callback.onError(error)
                }
            }, ResultOutput::class.java
        )
    }
}
