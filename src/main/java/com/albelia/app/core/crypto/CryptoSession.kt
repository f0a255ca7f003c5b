/*
 * Each seal draws a random 12-byte IV and puts it in front of the GCM output. open reads the IV
 * back from the first 12 bytes and decrypts the rest, so whatever seal makes opens again under the
 * same key.
 */
package com.albelia.app.core.crypto

import android.util.Base64
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * One handshake's outcome: the AES-256 key and the id the server knows it by. Payloads are
 * AES-GCM: Base64(12-byte IV || ciphertext || 16-byte tag).
 */
class CryptoSession(val key: ByteArray, val sessionId: String, val timestamp: Long) {

    fun seal(plain: ByteArray): String {
        // A new IV on every call, since GCM must not reuse an IV with the same key.
        val iv = ByteArray(IV_SIZE).also { random.nextBytes(it) }
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(TAG_BITS, iv))
        return Base64.encodeToString(iv + cipher.doFinal(plain), Base64.NO_WRAP)
    }

    fun open(payload: String): ByteArray {
        val bytes = Base64.decode(payload, Base64.NO_WRAP)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(TAG_BITS, bytes, 0, IV_SIZE))
        // doFinal checks the 16-byte tag and throws AEADBadTagException when the key is wrong or
        // the bytes were changed; a payload shorter than the IV throws before decryption.
        return cipher.doFinal(bytes, IV_SIZE, bytes.size - IV_SIZE)
    }

    companion object {
        const val TRANSFORMATION = "AES/GCM/NoPadding"
        const val IV_SIZE = 12
        const val TAG_BITS = 128
        private val random = SecureRandom()
    }
}
