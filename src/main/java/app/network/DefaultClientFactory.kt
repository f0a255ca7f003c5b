/*
 * Builds a new OkHttpClient with OkHttp's default settings on every call, so no instance is shared
 * between calls.
 */
package app.network

import okhttp3.OkHttpClient

internal object DefaultClientFactory : () -> OkHttpClient {
    override fun invoke(): OkHttpClient = OkHttpClient.Builder().build()
}
