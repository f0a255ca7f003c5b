package com.albelia.app.core.network

import com.google.gson.JsonParser
import kotlinx.coroutines.CancellationException
import retrofit2.Response
import java.io.IOException

/**
 * Runs one Retrofit call and turns its outcome into an [ApiResult]: a 2xx body is a Success, any
 * other status an Error carrying the status and the server's `message` (or `error`) text, and an
 * I/O failure a NetworkError. A 2xx reply whose body is JSON `null` is a Success of null, which
 * only a nullable T expects.
 */
suspend fun <T> safeApiCall(block: suspend () -> Response<T>): ApiResult<T> = try {
    val response = block()
    if (response.isSuccessful) {
        @Suppress("UNCHECKED_CAST")
        ApiResult.Success(response.body() as T)
    } else {
        ApiResult.Error(response.code(), errorMessage(response))
    }
} catch (e: CancellationException) {
    throw e
} catch (e: IOException) {
    ApiResult.NetworkError()
} catch (e: Exception) {
    ApiResult.Error(message = e.localizedMessage ?: "Unexpected error")
}

private fun errorMessage(response: Response<*>): String {
    val text = try { response.errorBody()?.string() } catch (e: IOException) { null }
    val json = try { text?.let { JsonParser.parseString(it) } } catch (e: Exception) { null }
    if (json != null && json.isJsonObject) {
        val obj = json.asJsonObject
        for (field in arrayOf("message", "error")) {
            val value = obj.get(field)
            if (value != null && value.isJsonPrimitive) return value.asString
        }
    }
    return response.message().ifBlank { "HTTP ${response.code()}" }
}
