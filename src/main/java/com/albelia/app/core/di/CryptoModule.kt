/*
 * Provides the Retrofit service for the crypto handshake. It runs on its own OkHttp client that
 * carries none of the interceptors NetworkModule installs, so handshake requests and replies
 * travel unencrypted and unsigned.
 */
package com.albelia.app.core.di

import com.albelia.app.core.network.BackendConfig
import com.albelia.app.core.network.CryptoHandshakeService
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit
import javax.inject.Named
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object CryptoModule {

    /** A client without the API interceptors: the handshake must not itself be encrypted. */
    @Provides
    @Singleton
    @Named("plain")
    fun providePlainOkHttpClient(): OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    /**
     * Shares BackendConfig.baseUrl with the main Retrofit but uses Gson's default settings,
     * without the lenient string adapter. It asks for the client by the "plain" name so Hilt never
     * hands it the intercepted client.
     */
    @Provides
    @Singleton
    fun provideCryptoHandshakeService(@Named("plain") okHttpClient: OkHttpClient): CryptoHandshakeService =
        Retrofit.Builder()
            .baseUrl(BackendConfig.baseUrl)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(CryptoHandshakeService::class.java)
}
