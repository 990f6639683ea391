/*
 * Sends the user-preference calls to the cloud API: create posts name and value, update puts only
 * the new value under the preference OID, and delete sends no body.
 */
package com.drarefen.epos.provider.userPreference

import com.drarefen.epos.requests.EPRequest
import com.drarefen.epos.requests.EPRequestBuilder
import org.json.JSONObject

/**
 * Each call builds and sends one request under "enduser/preferences" and returns what send()
 * gives back. The server answers with an EndUserPreference*Event.
 */
object UserPreferenceRequestOnline : IUserPreferenceRequest {

    /**
     * Only name and value go in the body; passing a JSONObject makes the builder add the JSON
     * UTF-8 Content-Type unless a header says otherwise.
     */
    override fun createUserPreference(name: String, value: String): Int {
        val postData = JSONObject()
        postData.put("name", name)
        postData.put("value", value)
        return EPRequestBuilder.create()
            .setMethod(EPRequest.Method.post)
            .setUrl("enduser", "preferences")
            .setPostData(postData)
            .send()
    }

    /**
     * The name is not sent: the preference is addressed by the OID in the path, and only its value
     * changes.
     */
    override fun updateUserPreference(oid: String, value: String): Int {
        val postData = JSONObject()
        postData.put("value", value)
        return EPRequestBuilder.create()
            .setMethod(EPRequest.Method.put)
            .setUrl("enduser", "preferences", oid)
            .setPostData(postData)
            .send()
    }

    override fun deleteUserPreference(oid: String): Int = EPRequestBuilder.create()
        .setMethod(EPRequest.Method.delete)
        .setUrl("enduser", "preferences", oid)
        .send()
}
