package com.albelia.app.core.network

import com.google.gson.annotations.SerializedName
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Key exchange for the encrypted API. It runs on a plain client (no crypto interceptor): the app
 * sends its RSA public key and the server answers with a fresh AES-256 session key wrapped with
 * that public key, plus the id under which the server keeps the session.
 */
interface CryptoHandshakeService {
    @POST("api/crypto/handshake")
    suspend fun handshake(@Body request: HandshakeRequest): HandshakeResponse
}

data class HandshakeRequest(
    /** X.509 (SubjectPublicKeyInfo) encoding of the RSA public key, Base64 without line breaks. */
    @SerializedName("public_key") val publicKey: String
)

data class HandshakeResponse(
    @SerializedName("session_id") val sessionId: String,
    /** The AES key, RSA-OAEP (SHA-256) encrypted with the public key, Base64. */
    @SerializedName("encrypted_key") val encryptedKey: String,
    @SerializedName("expires_in") val expiresIn: Long
)
