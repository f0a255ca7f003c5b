package com.albelia.app.player

import android.util.Base64
import android.util.Log
import androidx.annotation.OptIn
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.util.UnstableApi

object DrmHelper {

    private const val TAG = "DrmHelper"

    /**
     * Builds a MediaItem with Widevine DRM configuration
     */
    @OptIn(UnstableApi::class)
    fun buildMediaItemWithDrm(playAction: PlayAction.DirectPlay): MediaItem {
        // Any failure while building, including one from the DRM builder, is rethrown as
        // IllegalArgumentException with the cause kept, so callers handle a single exception type.
        return try {
            val mediaItemBuilder = MediaItem.Builder()
                .setUri(playAction.url)

            // Only "widevine" gets a DRM configuration here; a "clearkey" item is built as a plain
            // URI item.
            if (playAction.drmType == "widevine") {
                playAction.licenseServer?.let { licenseServer ->
                    Log.d(TAG, "Configuring Widevine DRM")
                    Log.d(TAG, "License Server: $licenseServer")
                    Log.d(TAG, "License Headers: ${playAction.licenseHeaders?.keys}")

                    val drmConfig = buildWidevineDrm(
                        licenseServer,
                        playAction.licenseHeaders
                    )

                    mediaItemBuilder.setDrmConfiguration(drmConfig)
                } ?: run {
                    Log.e(TAG, "Widevine DRM requested but licenseServer is NULL")
                }
            }
            mediaItemBuilder.build()

        } catch (e: Exception) {
            Log.e(TAG, "Failed to build media item for URL: ${playAction.url}", e)
            throw IllegalArgumentException("Invalid media URL or DRM configuration: ${e.message}", e)
        }
    }

    @OptIn(UnstableApi::class)
    private fun buildWidevineDrm(
        licenseServer: String,
        licenseHeaders: Map<String, String>? = null
    ): MediaItem.DrmConfiguration {
        val drmConfigBuilder = MediaItem.DrmConfiguration.Builder(C.WIDEVINE_UUID)
            .setLicenseUri(licenseServer)

        // Headers are set only when present, so a null map leaves the builder's default request
        // headers.
        if (licenseHeaders != null) {
            drmConfigBuilder.setLicenseRequestHeaders(licenseHeaders)
        }

        return drmConfigBuilder.build()
    }

    /**
     * Generates a ClearKey JWK JSON string from a "kid:key" format
     * @param clearkeyToken The ClearKey token in "kid:key" hex format
     * @return The ClearKey JWK as a JSON string
     */
    @OptIn(UnstableApi::class)
    fun generateClearKeyJwk(clearkeyToken: String): String {
        Log.d(TAG, "Generating JWK for ClearKey token")
        // A token with zero or several colons is rejected, e.g. "a:b:c" splits into three parts
        // and throws.
        val parts = clearkeyToken.split(":")
        if (parts.size != 2) {
            Log.e(TAG, "Invalid clearkey format")
            throw IllegalArgumentException("Invalid clearkey format. Expected: kid:key")
        }

        val kidHex = parts[0].trim()
        val keyHex = parts[1].trim()

        // Convert hex to Base64URL without padding
        val kidBase64 = hexToBase64Url(kidHex)
        val keyBase64 = hexToBase64Url(keyHex)
        Log.d(TAG, "KID Base64: $kidBase64")

        // Compact JSON with a "temporary" license type
        val jwk = """{"keys":[{"kty":"oct","kid":"$kidBase64","k":"$keyBase64"}],"type":"temporary"}"""

        Log.d(TAG, "Generated JWK")
        return jwk
    }

    /**
     * Converts a hex string to a Base64URL encoded string (without padding)
     */
    private fun hexToBase64Url(hexString: String): String {
        // Drop any non-hex characters such as dashes in UUID-like formats
        val cleanedHex = hexString.filter { it.isDigit() || it.lowercaseChar() in 'a'..'f' }
        
        // An odd length is only logged; chunked(2) leaves a one-digit last chunk, so "abc" gives
        // the bytes 0xab and 0x0c.
        if (cleanedHex.length % 2 != 0) {
            Log.w(TAG, "Hex string length is odd: $cleanedHex")
        }

        val bytes = cleanedHex.chunked(2).map { it.toInt(16).toByte() }.toByteArray()
        // URL-safe, unpadded and unwrapped output matches the JWK form, e.g. 16 bytes encode to 22
        // characters.
        return Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
    }
    
    /**
     * Check if a source requires DRM
     */
    fun isDrmSource(drmType: String?): Boolean {
        // Any other value, including null or a different letter case, counts as non-DRM.
        return drmType == "widevine" || drmType == "clearkey"
    }
}
