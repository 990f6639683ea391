/*
 * Builds token-request form values, either an application grant or a user password grant, and
 * sends them through GacomaTokenApi. Both public methods share getTokenState, which subscribes on
 * the IO scheduler and turns a failed request into an error TokenState instead of a stream error.
 */
package fr.talvolin.middleware.repository.token

import fr.talvolin.middleware.model.Token
import fr.talvolin.middleware.model.TokenState
import fr.talvolin.middleware.service.GacomaTokenApi
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

class TokenRepositoryImpl(private val service: GacomaTokenApi) : TokenRepository {
    override fun getApplicationToken(): Single<TokenState<Token>> {
        val tokenValues = HashMap<String, String>()
        tokenValues[GRANT_TYPE] = CLIENT_CREDENTIALS
        return getTokenState(tokenValues)
    }

    override fun getUserToken(username: String, password: String): Single<TokenState<Token>> {
        val tokenValues = HashMap<String, String>()
        // PASSWORD serves both as the grant type value and as the key of the password field, so
        // the map ends up as grant_type=password, username=<username>, password=<password>.
        tokenValues[GRANT_TYPE] = PASSWORD
        tokenValues[USER_NAME] = username
        tokenValues[PASSWORD] = password
        return getTokenState(tokenValues)
    }

    private fun getTokenState(values: HashMap<String, String>): Single<TokenState<Token>> {
        // Any request failure becomes a placeholder token whose expiresIn of -1 marks an error
        return service.getToken(values).subscribeOn(Schedulers.io()).onErrorReturn {
            Token("", -1, "", "")
        }.map {
            // A real token whose expiresIn is -1 is also reported as an error, since this check
            // cannot tell it apart from the placeholder.
            if (it.expiresIn == -1) {
                TokenState.error("Could not get token check your credentials ", null)
            } else {
                TokenState.success("got a token", it)
            }
        }
    }

    companion object {
        const val GRANT_TYPE = "grant_type"
        const val PASSWORD = "password"
        const val USER_NAME = "username"
        const val CLIENT_CREDENTIALS = "client_credentials"

    }
}
