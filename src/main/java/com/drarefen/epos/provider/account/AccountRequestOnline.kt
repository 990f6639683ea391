/*
 * Maps each account operation to one HTTP call through EPRequestBuilder. Every method starts with
 * create(), may set the method, the URL segments, a body and log restriction, and ends with
 * send(), whose Int it returns unchanged. No state is kept between calls, so the methods can be
 * called in any order. A body is either a model object or a JSONObject built in place.
 */
package com.drarefen.epos.provider.account

import com.drarefen.epos.extension.encodeUtf8
import com.drarefen.epos.models.Account
import com.drarefen.epos.models.EndUser
import com.drarefen.epos.requests.EPRequest
import com.drarefen.epos.requests.EPRequestBuilder
import org.json.JSONException
import org.json.JSONObject

/**
 * Each call builds and sends one request under "enduser" (the setup label under "setup") and
 * returns what send() gives back.
 */
object AccountRequestOnline : IAccountRequest {

    /**
     * The Account model itself is the body. setLogRestricted(true) is set here, as on every call
     * in this object that posts an account or a password.
     */
    override fun createMainAccount(newAccount: Account): Int = EPRequestBuilder.create()
        .setMethod(EPRequest.Method.post)
        .setUrl("enduser")
        .setPostData(newAccount)
        .setLogRestricted(true)
        .send()

    /**
     * Same as createMainAccount, but one path segment deeper, under "secondary".
     */
    override fun createSecondaryAccount(secondaryAccount: Account): Int = EPRequestBuilder.create()
        .setMethod(EPRequest.Method.post)
        .setUrl("enduser", "secondary")
        .setPostData(secondaryAccount)
        .setLogRestricted(true)
        .send()

    /**
     * The answer rates the password: {"score": n, "weaknesses": [{"key": "..."}]}.
     */
    override fun checkPassword(userId: String, userPassword: String): Int {
        // The body holds only the keys userId and password. Nothing is checked locally, so
        // whatever strings are given are sent.
        val postData = JSONObject()
        postData.put("userId", userId)
        postData.put("password", userPassword)
        return EPRequestBuilder.create()
            .setMethod(EPRequest.Method.post)
            .setUrl("enduser", "password", "check")
            .setPostData(postData)
            .setLogRestricted(true)
            .send()
    }

    /**
     * Unlike the other password calls, this one sends no password and leaves log restriction
     * unset. The body carries userId and email.
     */
    override fun resetPassword(userId: String, email: String): Int {
        val postData = JSONObject()
        postData.put("userId", userId)
        postData.put("email", email)
        return EPRequestBuilder.create()
            .setMethod(EPRequest.Method.post)
            .setUrl("enduser", "password", "reset")
            .setPostData(postData)
            .send()
    }

    /**
     * There is no setMethod here or in the other getters, so the builder's default method applies.
     */
    override fun getMainAccount(): Int = EPRequestBuilder.create()
        .setUrl("enduser")
        .send()

    /**
     * This is a PUT on the segments enduser and password, with both the old and the new password
     * in the body.
     */
    override fun updateMainAccountPassword(oldPassword: String, newPassword: String): Int {
        val postData = JSONObject()
        postData.put("oldPassword", oldPassword)
        postData.put("newPassword", newPassword)
        return EPRequestBuilder.create()
            .setMethod(EPRequest.Method.put)
            .setUrl("enduser", "password")
            .setPostData(postData)
            .setLogRestricted(true)
            .send()
    }

    override fun getSecondaryUsers(): Int = EPRequestBuilder.create()
        .setUrl("enduser", "secondary")
        .send()

    /**
     * The id goes through encodeUtf8 before it becomes a path segment, as userId does in the two
     * activation calls below.
     */
    override fun getSecondaryUser(secondaryEndUserId: String): Int = EPRequestBuilder.create()
        .setUrl("enduser", "secondary", secondaryEndUserId.encodeUtf8())
        .send()

    /**
     * This is a PUT on the same "enduser" segment that createMainAccount posts to, with the
     * EndUser model as the body.
     */
    override fun updateEndUser(endUser: EndUser): Int = EPRequestBuilder.create()
        .setMethod(EPRequest.Method.put)
        .setUrl("enduser")
        .setPostData(endUser)
        .send()

    override fun getJWTToken(): Int = EPRequestBuilder.create()
        .setUrl("enduser", "jwt")
        .send()

    /**
     * This is a POST with no body; the user id sits between "enduser" and "activation" in the
     * path.
     */
    override fun sendAccountActivationEmail(userId: String): Int = EPRequestBuilder.create()
        .setMethod(EPRequest.Method.post)
        .setUrl("enduser", userId.encodeUtf8(), "activation", "email")
        .send()

    /**
     * The path is the activation-email path without its last segment, and the token is sent in the
     * body.
     */
    override fun validateUserAccount(userId: String, token: String): Int {
        val postData = JSONObject()
        postData.put("token", token)
        return EPRequestBuilder.create()
            .setMethod(EPRequest.Method.post)
            .setUrl("enduser", userId.encodeUtf8(), "activation")
            .setPostData(postData)
            .send()
    }

    /**
     * The answer is {"result": label}.
     */
    override fun getSetupLabel(): Int = EPRequestBuilder.create()
        .setUrl("setup", "label")
        .send()

    @Throws(JSONException::class)
    override fun updateSetupLabel(setupLabel: String): Int {
        val postData = JSONObject()
        postData.put("label", setupLabel)
        return EPRequestBuilder.create()
            .setMethod(EPRequest.Method.put)
            .setUrl("setup", "label")
            .setPostData(postData)
            .send()
    }
}
