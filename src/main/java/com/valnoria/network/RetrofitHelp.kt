/*
 * Builds a single Retrofit instance when the object is first used. Its OkHttp client logs each
 * call and then applies RequestInterceptor, and create returns an XjdApiService implementation
 * backed by that client.
 */
package com.valnoria.network

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object RetrofitHelp {

    private val retrofit:Retrofit
    private const val CONNECTTIME = 3 * 1000L //毫秒
    private const val WRITETIME = 3 * 1000L //毫秒

    init {
        val logging = HttpLoggingInterceptor()
        // BASIC logs only request and response lines, without headers or bodies.
        logging.level = HttpLoggingInterceptor.Level.BASIC
        val httpClient = OkHttpClient
            .Builder()
            .connectTimeout(CONNECTTIME, TimeUnit.MILLISECONDS)
            .writeTimeout(WRITETIME,TimeUnit.MILLISECONDS)
            .addInterceptor(logging)
            .addInterceptor(RequestInterceptor())
            .build()
        retrofit = Retrofit
            .Builder()
            .baseUrl(baseUrl+"/")
            .client(httpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    fun create(): XjdApiService = retrofit.create(XjdApiService::class.java)
}
