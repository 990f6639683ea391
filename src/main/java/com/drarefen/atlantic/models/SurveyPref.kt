/*
 * Holds a survey event counter for one gateway, with its first and last timestamps. It converts to
 * and from JSON so that LocalDataManager can store it as a preference.
 */
package com.drarefen.atlantic.models

import com.drarefen.atlantic.middleware.manager.SurveyEvent

import fr.drarefen.core.LocalDataManager

import org.json.JSONObject

class SurveyPref(var gatewayId: String,
                 var event: SurveyEvent,
                 var count: Int = 0,
                 var firstTimeStamp: Long = -1L,
                 var lastTimeStamp: Long = -1L
                 ) : LocalDataManager.PreferenceObject {

    /**
     * Rebuilds from JSON written by toJSONObject. A missing count or timestamp reads as 0, not the
     * -1 default, and a missing or unknown event name makes SurveyEvent.valueOf throw
     * IllegalArgumentException.
     */
    constructor(data: JSONObject) : this(
        data.optString("gatewayId"),
        SurveyEvent.valueOf(data.optString("event")),
        data.optInt("count"),
        data.optLong("firstTimeStamp"),
        data.optLong("lastTimeStamp")
    )

    override fun toJSONObject(): JSONObject {
        return JSONObject()
            .put("gatewayId", gatewayId)
            .put("event", event)
            .put("count", count)
            .put("firstTimeStamp", firstTimeStamp)
            .put("lastTimeStamp", lastTimeStamp)
    }

    override fun toString(): String {
        return  "GatewayId : $gatewayId\n" +
                "Event : $event\n" +
                "count : $count\n" +
                "firstTimeStamp : $firstTimeStamp\n" +
                "lastTimeStamp : $lastTimeStamp"
    }
}
