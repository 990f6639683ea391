package fr.talvolin.middleware.service

import fr.talvolin.middleware.di.BASE_ENDPOINT
import fr.talvolin.middleware.model.Token
import io.reactivex.Single
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * OAuth token endpoint. It carries no AuthToken, so a refused grant is never retried by
 * RefreshAuthenticator.
 */
interface GacomaTokenApi {

    /**
     * Sends the grant (TokenType.getData) as form fields and emits the token granted.
     */
    @FormUrlEncoded
    @POST("$BASE_ENDPOINT/token")
    fun getToken(@FieldMap values: Map<String, String>): Single<Token>
}
