/*
 * Holds an account's user profile: the secondary constructor fills it from a server JSON object
 * through optText, and toJSON (required by Sendable) writes the same keys back, so reading then
 * writing keeps each present key.
 */
package com.drarefen.epos.models

import com.drarefen.epos.sendable.Sendable
import org.json.JSONObject

/**
 * The person behind an account. Its JSON uses the property names as keys; null values are left
 * out.
 */
class EndUser(
    val userId: String,
    val title: Int,
    val firstName: String?,
    val lastName: String?,
    val email: String?,
    val phoneNumber: String?,
    val mobilePhone: String?,
    val locale: String?,
    val company: String?,
    val metadata: String?,
    val allowUseOfEmailForCommercialPurpose: Boolean,
    val allowUseOfPhoneForCommercialPurpose: Boolean
) : Sendable {

    /**
     * Reads the keys [toJSON] writes. Absent text keys give null, except userId which gives "".
     */
    constructor(jsonObject: JSONObject) : this(
        userId = jsonObject.optString("userId"),
        title = jsonObject.optInt("title"),
        firstName = jsonObject.optText("firstName"),
        lastName = jsonObject.optText("lastName"),
        email = jsonObject.optText("email"),
        phoneNumber = jsonObject.optText("phoneNumber"),
        mobilePhone = jsonObject.optText("mobilePhone"),
        locale = jsonObject.optText("locale"),
        company = jsonObject.optText("company"),
        metadata = jsonObject.optText("metadata"),
        allowUseOfEmailForCommercialPurpose = jsonObject.optBoolean("allowUseOfEmailForCommercialPurpose"),
        allowUseOfPhoneForCommercialPurpose = jsonObject.optBoolean("allowUseOfPhoneForCommercialPurpose")
    )

    /**
     * Builds a fresh JSONObject and returns its text; userId, title and both flags are always
     * written, the other fields only when non-null.
     */
    override fun toJSON(): String = JSONObject().apply {
        put("userId", userId)
        put("title", title)
        // putOpt skips a null value, so a key read as absent or JSON null stays absent instead of
        // becoming JSON null.
        putOpt("firstName", firstName)
        putOpt("lastName", lastName)
        putOpt("email", email)
        putOpt("phoneNumber", phoneNumber)
        putOpt("mobilePhone", mobilePhone)
        putOpt("locale", locale)
        putOpt("company", company)
        putOpt("metadata", metadata)
        // An absent flag was read as false by optBoolean, so it is sent back as an explicit false.
        put("allowUseOfEmailForCommercialPurpose", allowUseOfEmailForCommercialPurpose)
        put("allowUseOfPhoneForCommercialPurpose", allowUseOfPhoneForCommercialPurpose)
    }.toString()

    /**
     * Shows only userId and email; the other fields are left out.
     */
    override fun toString(): String = "EndUser(userId=$userId, email=$email)"
}
