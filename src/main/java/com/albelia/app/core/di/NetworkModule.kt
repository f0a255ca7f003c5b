/*
 * Builds the app's main HTTP stack: a Gson with a lenient String adapter, an OkHttp client with
 * four interceptors, one Retrofit on BackendConfig.baseUrl, and the API interfaces created from
 * that Retrofit. Every service therefore shares the same interceptor chain, timeouts and JSON
 * rules. ApiService and the YouTube service are also written into the static
 * com.albelia.app.Retrofit holder when Hilt first creates them, which is how non-injected code
 * such as SessionManager reaches them.
 */
package com.albelia.app.core.di

import api.NavConfigApiService
import com.albelia.app.core.coin.CoinSignatureInterceptor
import com.albelia.app.core.crypto.CryptoInterceptor
import com.albelia.app.core.network.ApiService
import com.albelia.app.core.network.AuthInterceptor
import com.albelia.app.core.network.BackendConfig
import com.albelia.app.core.network.UnauthorizedInterceptor
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {

    /**
     * Strings are read leniently: the backend sends some string values (settings, ids) as numbers
     * or booleans, which become their text.
     */
    @Provides
    @Singleton
    fun provideGson(): Gson = GsonBuilder()
        .registerTypeAdapter(String::class.java, LenientStringAdapter)
        .create()

    /**
     * Order matters: the token is added first, the 401 check sees the reply last, the coin
     * signature is made over the plain body, and encryption is innermost.
     */
    @Provides
    @Singleton
    fun provideOkHttpClient(
        authInterceptor: AuthInterceptor,
        unauthorizedInterceptor: UnauthorizedInterceptor,
        coinSignatureInterceptor: CoinSignatureInterceptor,
        cryptoInterceptor: CryptoInterceptor
    ): OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(authInterceptor)
        .addInterceptor(unauthorizedInterceptor)
        .addInterceptor(coinSignatureInterceptor)
        .addInterceptor(cryptoInterceptor)
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    /**
     * Calls provideGson() directly rather than taking the provided Gson as a parameter, so a
     * second Gson with the same adapter is built; a change to provideGson reaches both.
     */
    @Provides
    @Singleton
    fun provideRetrofit(okHttpClient: OkHttpClient): Retrofit = Retrofit.Builder()
        .baseUrl(BackendConfig.baseUrl)
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create(provideGson()))
        .build()

    /**
     * The also block fills the static holder as a side effect, and only once something first asks
     * Hilt for ApiService.
     */
    @Provides
    @Singleton
    fun provideApiService(retrofit: Retrofit): ApiService =
        retrofit.create(ApiService::class.java).also { com.albelia.app.Retrofit.apiService = it }

    @Provides
    @Singleton
    fun provideNavConfigApiService(retrofit: Retrofit): NavConfigApiService =
        retrofit.create(NavConfigApiService::class.java)

    /**
     * Same side effect as provideApiService, filling youtubeApiService.
     */
    @Provides
    @Singleton
    fun provideYoutubeApiService(retrofit: Retrofit): api.YoutubeApiService =
        retrofit.create(api.YoutubeApiService::class.java).also { com.albelia.app.Retrofit.youtubeApiService = it }

    @Provides
    @Singleton
    fun provideMusicApiService(retrofit: Retrofit): api.MusicApi = retrofit.create(api.MusicApi::class.java)

    @Provides
    @Singleton
    fun provideCoinApiService(retrofit: Retrofit): coinapi.CoinApiService = retrofit.create(coinapi.CoinApiService::class.java)

    /**
     * Registered for String only, so fields typed Int or Boolean are still parsed by Gson's normal
     * rules.
     */
    private object LenientStringAdapter : TypeAdapter<String>() {
        // An object or array where a string is expected reaches nextString in the else branch,
        // which throws, and the whole parse fails.
        override fun read(reader: JsonReader): String? = when (reader.peek()) {
            JsonToken.NULL -> { reader.nextNull(); null }
            // nextString keeps the number's text as sent: 42 becomes "42" and 1.50 stays "1.50".
            JsonToken.NUMBER -> reader.nextString()
            // true becomes "true" and false becomes "false".
            JsonToken.BOOLEAN -> reader.nextBoolean().toString()
            else -> reader.nextString()
        }

        // The value is written unchanged; a null String is written as JSON null.
        override fun write(writer: JsonWriter, value: String?) {
            writer.value(value)
        }
    }
}
