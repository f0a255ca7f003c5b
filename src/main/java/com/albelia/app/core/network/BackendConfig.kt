package com.albelia.app.core.network

/**
 * Where the app's backend lives. The base URL is a setting: the system property
 * `albelia.backend.url` (set by the tests and the start command to the local stand-in server)
 * wins over the default. It is read each time a client is built.
 */
object BackendConfig {
    const val BASE_URL_PROPERTY = "albelia.backend.url"
    const val DEFAULT_BASE_URL = "http://localhost:8080/"

    val baseUrl: String
        get() = System.getProperty(BASE_URL_PROPERTY)?.takeIf { it.isNotBlank() } ?: DEFAULT_BASE_URL
}
