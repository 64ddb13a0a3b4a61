/*
 * Builds the Retrofit gate API over OkHttp, using a TLSv1.2 context backed by the platform's
 * default trust store; interface paths resolve against the configured base URL.
 */
package net.dordevo.gate.service

import java.security.KeyStore
import java.security.SecureRandom
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import android.content.Context
import net.dordevo.gate.R
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the gate API. The server's address is the string resource server_url.
 */
object DordevoGateClient {
    /**
     * Retrofit rejects a base URL whose path lacks a trailing slash, and the relative endpoint
     * paths are appended to it.
     */
    fun create(context: Context): DordevoGateApi =
        Retrofit.Builder()
            .baseUrl(context.getString(R.string.server_url))
            .client(OkHttpClient.Builder().useTls12().build())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(DordevoGateApi::class.java)
}

fun OkHttpClient.Builder.useTls12(): OkHttpClient.Builder {
    val trustManagerFactory = TrustManagerFactory.getInstance(
        TrustManagerFactory.getDefaultAlgorithm()
    ).apply {
        init(null as KeyStore?)
    }
    // first() throws if the factory returns no X509 trust manager.
    val defaultTrustManager = trustManagerFactory.trustManagers
        .filterIsInstance<X509TrustManager>()
        .first()

    val socketFactory = SSLContext.getInstance("TLSv1.2").apply {
        val trustManagers = arrayOf<TrustManager>(defaultTrustManager)
        init(null, trustManagers, SecureRandom())
    }.socketFactory

    // OkHttp needs the same trust manager that the socket factory was built with.
    sslSocketFactory(socketFactory, defaultTrustManager)
    return this
}
