/*
 * This is the online side of the calendar requests, picked by EPCalendarRequest.Factory when
 * EPOSAgent is not offline. Single days and rules are created with POST, changed with PUT on their
 * OID and removed with DELETE; the batch calls send lists as a JSONArray. No state is held, and
 * each method returns the Int from send() unchanged.
 */
package com.drarefen.epos.provider.calendar

import com.drarefen.epos.models.CalendarDay
import com.drarefen.epos.models.CalendarRule
import com.drarefen.epos.requests.EPRequest
import com.drarefen.epos.requests.EPRequestBuilder
import org.json.JSONArray

/**
 * Each call builds and sends one request under "setup/calendar" and returns what send() gives
 * back. Creations answer {"oid": new OID}.
 */
internal object CalendarRequestOnline : ICalendarRequest {

    override fun createCalendarDay(day: CalendarDay): Int = EPRequestBuilder.create()
        .setMethod(EPRequest.Method.post)
        .setUrl("setup", "calendar", "days")
        .setPostData(day)
        .send()

    /**
     * The path takes its OID from the day itself, and the whole day is also the body, so path and
     * body describe the same day.
     */
    override fun updateCalendarDay(day: CalendarDay): Int = EPRequestBuilder.create()
        .setMethod(EPRequest.Method.put)
        .setUrl("setup", "calendar", "days", day.oid)
        .setPostData(day)
        .send()

    /**
     * A delete needs only the OID and sends no body.
     */
    override fun deleteCalendarDay(oid: String): Int = EPRequestBuilder.create()
        .setMethod(EPRequest.Method.delete)
        .setUrl("setup", "calendar", "days", oid)
        .send()

    override fun createRule(rule: CalendarRule): Int = EPRequestBuilder.create()
        .setMethod(EPRequest.Method.post)
        .setUrl("setup", "calendar", "rules")
        .setPostData(rule)
        .send()

    /**
     * This follows the same pattern as updateCalendarDay: rule.oid in the path and the rule as the
     * body.
     */
    override fun updateRule(rule: CalendarRule): Int = EPRequestBuilder.create()
        .setMethod(EPRequest.Method.put)
        .setUrl("setup", "calendar", "rules", rule.oid)
        .setPostData(rule)
        .send()

    override fun deleteRule(oid: String): Int = EPRequestBuilder.create()
        .setMethod(EPRequest.Method.delete)
        .setUrl("setup", "calendar", "rules", oid)
        .send()

    /**
     * Each rule becomes a JSONObject through toJSONObject, and the list becomes one JSONArray in
     * the order of ruleSet. An empty list still sends one request with [].
     */
    override fun createRules(ruleSet: List<CalendarRule>): Int = EPRequestBuilder.create()
        .setMethod(EPRequest.Method.post)
        .setUrl("setup", "calendar", "rules", "batch")
        .setPostData(JSONArray(ruleSet.map { it.toJSONObject() }))
        .send()

    /**
     * This sends the same array as createRules, but with PUT to the same "batch" segment.
     */
    override fun updateRules(ruleSet: List<CalendarRule>): Int = EPRequestBuilder.create()
        .setMethod(EPRequest.Method.put)
        .setUrl("setup", "calendar", "rules", "batch")
        .setPostData(JSONArray(ruleSet.map { it.toJSONObject() }))
        .send()

    /**
     * A batch delete is a POST to the "_delete" segment, not a DELETE. The body is the raw OID
     * strings as a JSONArray, so listOf("a", "b") becomes ["a","b"].
     */
    override fun deleteRules(oidList: List<String>): Int = EPRequestBuilder.create()
        .setMethod(EPRequest.Method.post)
        .setUrl("setup", "calendar", "rules", "_delete")
        .setPostData(JSONArray(oidList))
        .send()
}
