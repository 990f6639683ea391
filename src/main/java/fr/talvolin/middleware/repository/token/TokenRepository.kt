/*
 * Declares token retrieval for the application or for a user, each wrapped in a TokenState.
 */
package fr.talvolin.middleware.repository.token

import fr.talvolin.middleware.model.Token
import fr.talvolin.middleware.model.TokenState
import io.reactivex.Single

interface TokenRepository {
    fun getApplicationToken(): Single<TokenState<Token>>
    fun getUserToken(username: String, password: String): Single<TokenState<Token>>
}
