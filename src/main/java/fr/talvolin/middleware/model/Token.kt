/*
 * Holds an access token whose snake_case JSON keys Gson maps onto camelCase fields; only expiresIn
 * can change after creation.
 */
package fr.talvolin.middleware.model

import com.google.gson.annotations.SerializedName

data class Token(
        @SerializedName("access_token") val accessToken: String,
        @SerializedName("expires_in") var expiresIn: Int,
        @SerializedName("scope") val scope: String,
        @SerializedName("token_type") val tokenType: String)
