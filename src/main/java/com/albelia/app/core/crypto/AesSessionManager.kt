/*
 * Keeps the session in current and falls back to the stored one. handshake replaces it and saves
 * the new session before returning it. encrypt, decrypt and decryptResponse all go through
 * ensureSession, so any of them can trigger a handshake.
 */
package com.albelia.app.core.crypto

import com.albelia.app.core.network.CryptoHandshakeService
import com.albelia.app.core.network.HandshakeRequest
import com.google.gson.JsonParser
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Owns the AES session of the encrypted API: loads it from [CryptoSessionStore], runs the RSA
 * handshake through [CryptoHandshakeService] when there is none (or the server no longer knows
 * it), and encrypts and decrypts payloads with it.
 */
class AesSessionManager(
    private val rsaKeyManager: RsaKeyManager,
    private val store: CryptoSessionStore,
    private val handshakeService: CryptoHandshakeService
) {
    private val mutex = Mutex()

    @Volatile
    private var current: CryptoSession? = null

    /**
     * The session to use. A session whose id is [staleSessionId] (the server refused it) or that
     * is older than [MAX_AGE_MS] is replaced by a fresh handshake. One handshake runs at a time;
     * callers that waited on it get its session.
     */
    suspend fun ensureSession(staleSessionId: String? = null): CryptoSession = mutex.withLock {
        // Once current is set, the store is read again only after clearSession empties it.
        val session = current ?: loadSession()
        // With MAX_AGE_MS at 43,200,000 ms, a session made 13 hours ago fails the age test. A
        // 1-hour-old session whose id equals staleSessionId is replaced too. A null staleSessionId
        // never equals a real id.
        if (session != null && session.sessionId != staleSessionId &&
            System.currentTimeMillis() - session.timestamp < MAX_AGE_MS
        ) {
            return@withLock session
        }
        // If the handshake throws, the exception leaves ensureSession and current keeps the old
        // session.
        handshake()
    }

    /** Reads the stored session into memory; null when none is stored. */
    suspend fun loadSession(): CryptoSession? = store.load().also { current = it }

    /**
     * Clears memory before the store, so the next ensureSession finds neither and does a
     * handshake.
     */
    suspend fun clearSession() {
        current = null
        store.clear()
    }

    /** Encrypts [plain] (UTF-8) with the current session; returns the Base64 payload. */
    suspend fun encrypt(plain: String): String = ensureSession().seal(plain.toByteArray(Charsets.UTF_8))

    /** Decrypts a Base64 payload made with the current session. */
    suspend fun decrypt(payload: String): String = String(ensureSession().open(payload), Charsets.UTF_8)

    /** Decrypts an encrypted response body, the JSON object `{"payload": "..."}`. */
    suspend fun decryptResponse(body: String): String {
        // Throws when the body is not a JSON object or has no payload field.
        val payload = JsonParser.parseString(body).asJsonObject.get(PAYLOAD_FIELD).asString
        return decrypt(payload)
    }

    private suspend fun handshake(): CryptoSession {
        val reply = handshakeService.handshake(HandshakeRequest(rsaKeyManager.publicKeyBase64()))
        val key = rsaKeyManager.unwrap(reply.encryptedKey)
        val session = CryptoSession(key, reply.sessionId, System.currentTimeMillis())
        // Saved before current is set, so a session held in memory is also on disk.
        store.save(session.key, session.sessionId, session.timestamp)
        current = session
        return session
    }

    companion object {
        const val PAYLOAD_FIELD = "payload"

        /** The client renews a session after this long even if the server still accepts it. */
        const val MAX_AGE_MS = 12 * 60 * 60 * 1000L
    }
}
