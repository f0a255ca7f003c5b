package com.albelia.app.data.remote

import com.albelia.app.core.network.ApiService
import com.albelia.app.core.network.BackendConfig
import com.google.gson.Gson
import com.google.gson.JsonParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Calls the upstream movie API directly. Its base URL is a setting: the system property
 * `albelia.movie.upstream.url` (pointed at the local stand-in by the tests and the start command),
 * else the backend's base URL. The channel ("tab", "subj", "rank") goes with each request; the
 * answer is the `data` of the API's `{code, message, data}` envelope, as JSON text.
 */
@Singleton
class UpstreamMovieService @Inject constructor(
    private val api: ApiService,
    private val gson: Gson
) {
    companion object {
        const val BASE_URL_PROPERTY = "albelia.movie.upstream.url"

        val baseUrl: String
            get() = System.getProperty(BASE_URL_PROPERTY)?.takeIf { it.isNotBlank() } ?: BackendConfig.baseUrl
    }

    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .build()

    suspend fun request(
        channel: String,
        method: String,
        path: String,
        params: Map<String, String>? = null,
        body: Map<String, Any?>? = null
    ): String = withContext(Dispatchers.IO) {
        val url = (baseUrl.trimEnd('/') + path).toHttpUrl().newBuilder().apply {
            params?.forEach { (k, v) -> addQueryParameter(k, v) }
        }.build()
        val requestBody = if (method == "GET") null
        else gson.toJson(body ?: emptyMap<String, Any?>()).toRequestBody("application/json; charset=utf-8".toMediaType())
        val request = Request.Builder().url(url)
            .header("X-Upstream-Channel", channel)
            .method(method, requestBody)
            .build()
        client.newCall(request).execute().use { response ->
            val text = response.body?.string().orEmpty()
            if (!response.isSuccessful) throw Exception("Upstream HTTP ${response.code}")
            val envelope = JsonParser.parseString(text).asJsonObject
            val code = envelope.get("code")?.takeIf { !it.isJsonNull }?.asInt ?: 0
            if (code != 0) throw Exception(envelope.get("message")?.takeIf { !it.isJsonNull }?.asString ?: "Upstream error $code")
            val data = envelope.get("data")
            if (data == null || data.isJsonNull) throw Exception("No data available")
            gson.toJson(data)
        }
    }
}
