/*
 * Holds the process-wide API services for code that cannot be injected. Dependency injection sets
 * each one once, and any read before that throws IllegalStateException instead of returning null.
 */
package com.albelia.app

import com.albelia.app.core.network.ApiService

/**
 * The app's one [ApiService] for code outside dependency injection (MainActivity's theme sync,
 * SessionManager, the heartbeat worker). NetworkModule.provideApiService sets it when the DI
 * graph builds the service.
 */
object Retrofit {
    /**
     * Volatile so that a service set on the thread that builds the DI graph is seen by worker and
     * receiver threads that read it later.
     */
    @Volatile
    private var service: ApiService? = null

    var apiService: ApiService
        get() = service ?: throw IllegalStateException("ApiService is not built yet (NetworkModule.provideApiService)")
        internal set(value) {
            service = value
        }

    @Volatile
    private var youtube: api.YoutubeApiService? = null

    /**
     * The backend's YouTube proxy for YoutubeVideoRepositoryImpl, which the component builds with
     * no arguments. NetworkModule.provideYoutubeApiService sets it.
     */
    var youtubeApiService: api.YoutubeApiService
        get() = youtube ?: throw IllegalStateException("YoutubeApiService is not built yet (NetworkModule.provideYoutubeApiService)")
        internal set(value) {
            youtube = value
        }
}
