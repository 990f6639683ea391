package com.drarefen.epos.provider.account

import com.drarefen.epos.models.Account
import com.drarefen.epos.models.EndUser
import org.json.JSONException

/**
 * Requests on the accounts. Every method has a default that returns -1 and sends nothing, so an
 * implementation overrides only the calls it supports.
 */
interface IAccountRequest {

    fun createMainAccount(newAccount: Account): Int = -1

    fun createSecondaryAccount(secondaryAccount: Account): Int = -1

    fun checkPassword(userId: String, userPassword: String): Int = -1

    fun resetPassword(userId: String, email: String): Int = -1

    fun getMainAccount(): Int = -1

    fun updateMainAccountPassword(oldPassword: String, newPassword: String): Int = -1

    fun getSecondaryUsers(): Int = -1

    fun getSecondaryUser(secondaryEndUserId: String): Int = -1

    fun updateEndUser(endUser: EndUser): Int = -1

    fun getJWTToken(): Int = -1

    fun sendAccountActivationEmail(userId: String): Int = -1

    fun validateUserAccount(userId: String, token: String): Int = -1

    fun getSetupLabel(): Int = -1

    @Throws(JSONException::class)
    fun updateSetupLabel(setupLabel: String): Int = -1
}
