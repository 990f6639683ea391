/*
 * Builds the app's networking as Koin singletons: one OkHttpClient with timeouts, a refresh
 * authenticator, four application interceptors and an in-memory cookie jar, wrapped in one
 * Retrofit with Gson and RxJava2 adapters, from which each service interface is created. Every
 * request passes logging, then the token interceptor, then the uniqId header, then the custom
 * logger. The token interceptor reads the @AuthToken annotation on the called Retrofit method and,
 * if a non-empty token is stored for that annotation's key, sets a Bearer header. All services
 * resolve the same Retrofit, so they share one connection pool and one cookie store.
 */
package fr.talvolin.middleware.di

import com.google.gson.GsonBuilder

import fr.talvolin.middleware.model.HttpCustomLoggingInterceptor
import fr.talvolin.middleware.model.annotation.AuthToken
import fr.talvolin.middleware.service.GacomaAccountApi
import fr.talvolin.middleware.service.GacomaDeviceApi
import fr.talvolin.middleware.service.GacomaExecutionApi
import fr.talvolin.middleware.service.GacomaGatewayApi
import fr.talvolin.middleware.service.GacomaReferentialApi
import fr.talvolin.middleware.service.GacomaSetupApi
import fr.talvolin.middleware.service.GacomaTokenApi
import fr.talvolin.middleware.service.GacomaValidationApi
import fr.talvolin.middleware.service.GacomaZonesApi
import fr.drarefen.core.LocalDataManager

import java.net.CookieManager
import java.net.CookiePolicy
import java.util.UUID

import okhttp3.Interceptor
import okhttp3.JavaNetCookieJar
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor

import org.koin.dsl.module

import retrofit2.Retrofit
import retrofit2.Invocation
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

const val BASE_ENDPOINT = "/dev/gacoma/gacomawcfservice"

/**
 * Koin creates each single lazily on first request, so the client and Retrofit are built once,
 * when the first service interface is resolved.
 */
val remoteDataSourceModule = module {

    single { createOkHttpClient() }

    single { createRetrofit(okHttpClient = get()) }

    single {
        val retrofit = get<Retrofit>()
        retrofit.create(GacomaAccountApi::class.java)
    }

    single {
        val retrofit = get<Retrofit>()
        retrofit.create(GacomaDeviceApi::class.java)
    }

    single {
        val retrofit = get<Retrofit>()
        retrofit.create(GacomaExecutionApi::class.java)
    }

    single {
        val retrofit = get<Retrofit>()
        retrofit.create(GacomaGatewayApi::class.java)
    }

    single {
        val retrofit = get<Retrofit>()
        retrofit.create(GacomaReferentialApi::class.java)
    }

    single {
        val retrofit = get<Retrofit>()
        retrofit.create(GacomaSetupApi::class.java)
    }

    single {
        val retrofit = get<Retrofit>()
        retrofit.create(GacomaValidationApi::class.java)
    }

    single {
        val retrofit = get<Retrofit>()
        retrofit.create(GacomaZonesApi::class.java)
    }

    single {
        val retrofit = get<Retrofit>()
        retrofit.create(GacomaTokenApi::class.java)
    }
}

// Adds the stored bearer token to calls whose service method is annotated with @AuthToken
private val tokenInterceptor = Interceptor { chain ->
    val request = chain.request()
    // Retrofit tags each request with an Invocation naming the interface method being called;
    // requests without that tag, or methods without @AuthToken, give null here and pass through
    // unchanged.
    val annotation = request.tag(Invocation::class.java)
        ?.method()
        ?.getAnnotation(AuthToken::class.java)
    if (annotation != null) {
        // A missing stored value becomes an empty string, so missing and empty tokens both take
        // the unmodified path.
        val token = LocalDataManager.getInstance().getCrypte(annotation.type.key) ?: ""
        if (token.isEmpty()) {
            chain.proceed(request)
        } else {
            val newRequestBuilder = request.newBuilder()
            chain.proceed(setAuthorizationHeader(newRequestBuilder, token).build())
        }
    } else {
        chain.proceed(request)
    }
}

/**
 * Application interceptors run once per call, so a follow-up request built by the authenticator
 * keeps the uniqId set here rather than getting a new one.
 */
private val headerInterceptor = Interceptor { chain ->
    val newRequest = chain.request().newBuilder()
        .addHeader("uniqId", UUID.randomUUID().toString())
        .build()

    // Request customization: add request headers
    chain.proceed(newRequest)
}

/**
 * Removing first leaves exactly one Authorization header even if the request already had one;
 * token "abc" yields "Bearer abc".
 */
private fun setAuthorizationHeader(builder: Request.Builder, token: String): Request.Builder {
    return builder.removeHeader("Authorization").addHeader("Authorization", "Bearer $token")
}

/**
 * Replaces the Authorization header with the bearer [token], as the token interceptor does.
 */
@JvmName("setBuilderAuthorizationHeader")
fun Request.Builder.setAuthorizationHeader(token: String): Request.Builder = setAuthorizationHeader(this, token)

/**
 * Uses a default Gson, with no custom type adapters or field naming policy.
 */
fun buildGsonConverterFactory() = GsonConverterFactory.create(
    GsonBuilder()
        .create()
)

fun createOkHttpClient(): OkHttpClient {
    val logging = HttpLoggingInterceptor()
    val loggingOkhttp = HttpCustomLoggingInterceptor()
    loggingOkhttp.level(HttpCustomLoggingInterceptor.Level.BASIC)
    // HEADERS logs request and response lines and headers but no bodies.
    logging.level = HttpLoggingInterceptor.Level.HEADERS
    // With HEADERS level, headers are logged, so the bearer token is masked in this logger's output.
    logging.redactHeader("Authorization")
    // The authenticator is consulted when a response comes back 401.
    val builder = OkHttpClient.Builder()
        .connectTimeout(60, java.util.concurrent.TimeUnit.SECONDS)
        .readTimeout(60, java.util.concurrent.TimeUnit.SECONDS)
        .authenticator(RefreshAuthenticator())
    // Application interceptors run in the order added. This logger sees the request before the
    // token and uniqId headers are set, while loggingOkhttp, added last, sees the final request.
    builder.addInterceptor(logging)
    builder.addInterceptor(tokenInterceptor)
    builder.addInterceptor(headerInterceptor)
    builder.addInterceptor(loggingOkhttp)

    builder.cookieJar(
        JavaNetCookieJar(
            CookieManager().also {
                // ACCEPT_ALL keeps cookies from any host; the default CookieManager store is in
                // memory, so cookies last only as long as this client.
                it.setCookiePolicy(CookiePolicy.ACCEPT_ALL)
            }
        )
    )

    return builder.build()
}

/**
 * Service methods can return RxJava2 types with Gson-decoded bodies; Retrofit rejects a base URL
 * whose path does not end in "/", so a value given through the property must keep the trailing
 * slash.
 */
fun createRetrofit(okHttpClient: OkHttpClient): Retrofit {
    return Retrofit.Builder()
        // The system property "gacoma.url" (e.g. "http://127.0.0.1:8080/"), when set, takes the
        // place of the base URL, so that runs and tests reach the middleware stand-in.
        .baseUrl(System.getProperty("gacoma.url") ?: "https://api-test.vendor.example/")
        .client(okHttpClient)
        .addConverterFactory(buildGsonConverterFactory())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
}
