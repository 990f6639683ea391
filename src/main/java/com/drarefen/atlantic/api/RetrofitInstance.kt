/*
 * Builds one shared Retrofit client, with Gson and RxJava2 adapters, and creates service
 * interfaces from it. Only the base URL passed to the first create call is used, because the lazy
 * client is built once.
 */
package com.drarefen.atlantic.api

import kotlin.reflect.KClass
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class RetrofitInstance {
    companion object {
        /**
         * Written by create just before the client is first read, so the lazy builder sees it.
         */
        private var BASE_URL: String = ""
        /**
         * Built once, on first use, with whatever BASE_URL holds at that moment. Only request
         * and response lines are logged, never bodies.
         */
        private val retrofit: Retrofit by lazy {
            val interceptor = HttpLoggingInterceptor()
            interceptor.level = HttpLoggingInterceptor.Level.BASIC
            val client: OkHttpClient =
                OkHttpClient.Builder().addInterceptor(interceptor).build()
            Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client)
                .build()
        }

        /**
         * Later calls with a different baseUrl still get services bound to the first URL.
         */
        fun <T : Any> create(baseUrl: String, kClass: KClass<T>): T {
            BASE_URL = baseUrl
            return retrofit.create(kClass.java)
        }
    }
}
