package com.drarefen.epos.provider.userPreference

/**
 * Requests on the preferences of the user. Every method has a default that returns -1 and sends
 * nothing.
 */
interface IUserPreferenceRequest {

    fun createUserPreference(name: String, value: String): Int = -1

    fun updateUserPreference(oid: String, value: String): Int = -1

    fun deleteUserPreference(oid: String): Int = -1
}
