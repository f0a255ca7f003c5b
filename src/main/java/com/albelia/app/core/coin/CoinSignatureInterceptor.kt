/*
 * Requests outside the coin paths pass through unchanged. For coin requests the interceptor reads
 * the access token and the body, then rebuilds the request with a millisecond timestamp header and
 * a signature over those values.
 */
package com.albelia.app.core.coin

import com.albelia.app.core.datastore.SessionManager
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Response
import okio.Buffer
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Signs coin requests (paths under [COIN_PATH]): HMAC-SHA256, keyed with the session token, over
 * method, path, timestamp and body, one per line. Without a session token the request goes out
 * unsigned and the server refuses it.
 */
class CoinSignatureInterceptor(private val sessionManager: SessionManager) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val path = request.url.encodedPath
        // Uses contains, not a prefix test: a path such as /api/v1/coins/buy is signed too.
        if (!path.contains(COIN_PATH)) return chain.proceed(request)
        // intercept cannot suspend, so the OkHttp thread blocks until the token is read.
        val token = runBlocking { sessionManager.getAccessToken() }
        if (token.isNullOrBlank()) return chain.proceed(request)

        // A request with no body is signed over an empty string, so the signed message ends with
        // the newline after the timestamp.
        val body = request.body?.let { Buffer().also { buffer -> it.writeTo(buffer) }.readUtf8() } ?: ""
        val timestamp = System.currentTimeMillis().toString()
        val signed = request.newBuilder()
            .header(TIMESTAMP_HEADER, timestamp)
            .header(SIGNATURE_HEADER, sign(token, request.method, path, timestamp, body))
            .build()
        return chain.proceed(signed)
    }

    companion object {
        const val COIN_PATH = "/coins/"
        const val TIMESTAMP_HEADER = "X-Coin-Timestamp"
        const val SIGNATURE_HEADER = "X-Coin-Signature"

        /** Lower-case hex of HMAC-SHA256(key, "method\npath\ntimestamp\nbody"). */
        fun sign(key: String, method: String, path: String, timestamp: String, body: String): String {
            val mac = Mac.getInstance("HmacSHA256")
            mac.init(SecretKeySpec(key.toByteArray(Charsets.UTF_8), "HmacSHA256"))
            val digest = mac.doFinal("$method\n$path\n$timestamp\n$body".toByteArray(Charsets.UTF_8))
            // Each byte becomes two hex digits, negative bytes included, so the 32-byte digest
            // gives 64 characters.
            return digest.joinToString("") { "%02x".format(it) }
        }
    }
}
