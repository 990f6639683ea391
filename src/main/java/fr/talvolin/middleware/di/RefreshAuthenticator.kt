/*
 * Retries an annotated Retrofit call once after OkHttp reports an authentication challenge: the
 * method's AuthToken type drives a blocking token fetch, the token is saved under that type's key,
 * then set on a copy of the failed request.
 */
package fr.talvolin.middleware.di

import fr.talvolin.middleware.model.annotation.AuthToken
import fr.talvolin.middleware.service.GacomaTokenApi
import fr.drarefen.core.LocalDataManager
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import org.koin.core.KoinComponent
import org.koin.core.inject
import retrofit2.Invocation

class RefreshAuthenticator: Authenticator, KoinComponent {

    private val service : GacomaTokenApi by inject()

    override fun authenticate(route: Route?, response: Response): Request? {

        val invocation: Invocation? = response
            .request()
            .tag(Invocation::class.java)

        val tokenType = invocation
            ?.method()
            ?.getAnnotation(AuthToken::class.java)

        // Returning null makes OkHttp give up; that happens for unannotated calls and whenever
        // priorResponse is set, so each request is retried only once.
        return tokenType?.takeIf { response.priorResponse() == null }?.let {
            val accessToken = service.getToken(it.type.getData())
                .doOnSuccess { token -> LocalDataManager.instance.saveCrypte(it.type.key, token.accessToken) }
                .blockingGet()
                .accessToken


            response.request()
                .newBuilder()
                .setAuthorizationHeader(accessToken)
                .build()
        }
    }

}
