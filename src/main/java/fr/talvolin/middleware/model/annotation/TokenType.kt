/*
 * Maps each token kind to a storage key and to the form fields its token request sends: the
 * password grant with stored username and password for users, and the client credentials grant
 * alone for the application.
 */
package fr.talvolin.middleware.model.annotation

import fr.drarefen.core.LocalDataManager

/**
 * A [TokenType] enum define type token
 */
enum class TokenType(val key: String) {

    User("keyUserToken") {
        override fun getData(): MutableMap<String, String> {
            // Values missing from LocalDataManager fall back to empty strings, so the user map
            // always holds all three fields.
            val username = LocalDataManager.getInstance().getCrypte("lqdoqgggin") ?: ""
            val password = LocalDataManager.getInstance().getCrypte("paaasswxswokqrd") ?: ""
            return mutableMapOf(
                "grant_type" to "password",
                "username" to username,
                "password" to password
            )
        }
    },

    Application("keyApplicationToken") {
        override fun getData(): MutableMap<String, String> {
            return mutableMapOf("grant_type" to "client_credentials")
        }
    };

    abstract fun getData(): MutableMap<String, String>
}
