/*
 * Runs on OkHttp's thread and uses runBlocking for the suspend steps. It reads the plain body
 * once, wraps it as a payload object sealed with the session, and on 419 sends once more with a
 * forced new session. When the server marks the reply encrypted, the same session that sealed the
 * request opens the reply.
 */
package com.albelia.app.core.crypto

import com.albelia.app.core.datastore.SessionManager
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Buffer
import java.io.IOException

/**
 * Encrypts every API request body with the AES session and decrypts encrypted replies. The
 * session id goes in [SESSION_HEADER]; a reply of [SESSION_EXPIRED] (the server does not know
 * the session or it has expired) makes a fresh handshake and sends the request once more.
 */
class CryptoInterceptor(
    private val aesSessionManager: AesSessionManager,
    private val sessionManager: SessionManager
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response = runBlocking {
        val original = chain.request()
        // Read once into a string, so the same plain body can be sealed again for the retry.
        val plainBody = original.body?.let { body -> Buffer().also { body.writeTo(it) }.readUtf8() }
        // Waits for the first device id; when it is null, the device header is left off.
        val deviceId = sessionManager.deviceIdFlow.first()

        var session = session(null)
        var response = chain.proceed(encrypted(original, plainBody, session, deviceId))
        // There is only one retry: a second 419 goes back through decrypted like any other reply.
        if (response.code == SESSION_EXPIRED) {
            // Closed before proceeding again, so its connection is released.
            response.close()
            // Passing the refused id forces a handshake even for a young session. If another call
            // has already replaced that session, the newer one is returned instead.
            session = session(staleSessionId = session.sessionId)
            response = chain.proceed(encrypted(original, plainBody, session, deviceId))
        }
        decrypted(response, session)
    }

    /** A failed handshake fails the call as an I/O error, the only kind OkHttp hands back. */
    private suspend fun session(staleSessionId: String?): CryptoSession = try {
        aesSessionManager.ensureSession(staleSessionId)
    } catch (e: IOException) {
        throw e
    } catch (e: Exception) {
        throw IOException("Crypto handshake failed", e)
    }

    private fun encrypted(original: Request, plainBody: String?, session: CryptoSession, deviceId: String?): Request {
        val builder = original.newBuilder().header(SESSION_HEADER, session.sessionId)
        if (deviceId != null) builder.header(DEVICE_HEADER, deviceId)
        // A request without a body, such as a GET, gets only the headers.
        if (plainBody != null) {
            val envelope = JsonObject().apply {
                addProperty(AesSessionManager.PAYLOAD_FIELD, session.seal(plainBody.toByteArray(Charsets.UTF_8)))
            }
            // The method stays the same, and the content type becomes JSON whatever the original
            // body type was.
            builder.method(original.method, envelope.toString().toRequestBody(JSON))
        }
        return builder.build()
    }

    private fun decrypted(response: Response, session: CryptoSession): Response {
        // Only a header value of exactly "1" marks a reply for decryption; every other reply is
        // returned untouched.
        if (response.header(ENCRYPTED_HEADER) != "1") return response
        val body = response.body ?: return response
        val plain = try {
            // body.string() reads and closes the original body, so the rebuilt response gets a new
            // one.
            session.open(JsonParser.parseString(body.string()).asJsonObject.get(AesSessionManager.PAYLOAD_FIELD).asString)
        } catch (e: IOException) {
            throw e
        } catch (e: Exception) {
            throw IOException("Undecryptable response", e)
        }
        // The header is removed because the body it described is replaced by plain JSON.
        return response.newBuilder()
            .removeHeader(ENCRYPTED_HEADER)
            .body(plain.toResponseBody(JSON))
            .build()
    }

    companion object {
        const val SESSION_HEADER = "X-Crypto-Session"
        const val DEVICE_HEADER = "X-Device-Id"
        const val ENCRYPTED_HEADER = "X-Encrypted"
        /** Status the server answers when it does not know the crypto session. */
        const val SESSION_EXPIRED = 419
        private val JSON = "application/json; charset=utf-8".toMediaType()
    }
}
