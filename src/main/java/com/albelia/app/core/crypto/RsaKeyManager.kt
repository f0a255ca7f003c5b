/*
 * Creates a 2048-bit RSA pair on first use and keeps it for the life of the object.
 * publicKeyBase64 exports the public half, and unwrap decrypts with the private half using fixed
 * OAEP settings. Both calls for one handshake must therefore use the same instance.
 */
package com.albelia.app.core.crypto

import android.util.Base64
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.spec.MGF1ParameterSpec
import javax.crypto.Cipher
import javax.crypto.spec.OAEPParameterSpec
import javax.crypto.spec.PSource

/**
 * The app's RSA key pair for the crypto handshake. It lives in memory only: the key pair is needed
 * just long enough to unwrap the session key the server sends back, and the unwrapped AES key is
 * what CryptoSessionStore keeps.
 */
class RsaKeyManager {

    /**
     * lazy, so the costly key generation runs only when a handshake first needs it; every new
     * RsaKeyManager gets a new pair.
     */
    private val keyPair: KeyPair by lazy {
        KeyPairGenerator.getInstance("RSA").apply { initialize(KEY_SIZE) }.generateKeyPair()
    }

    /** Public key in X.509 encoding, Base64 (NO_WRAP), as the handshake request carries it. */
    fun publicKeyBase64(): String = Base64.encodeToString(keyPair.public.encoded, Base64.NO_WRAP)

    /** Decrypts a key that the server wrapped with [publicKeyBase64]'s key. */
    fun unwrap(wrappedBase64: String): ByteArray {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, keyPair.private, OAEP_SPEC)
        // Throws when the data was not wrapped with this instance's public key.
        return cipher.doFinal(Base64.decode(wrappedBase64, Base64.NO_WRAP))
    }

    companion object {
        private const val KEY_SIZE = 2048
        const val TRANSFORMATION = "RSA/ECB/OAEPPadding"

        /** OAEP with SHA-256 for both the digest and MGF1, spelled out so every provider agrees. */
        @JvmField
        val OAEP_SPEC = OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT)
    }
}
