package com.albelia.app.data.dto

/**
 * A stream source of a channel. `type` is the backend's code: "0" internal, "1" external,
 * "2" WebView, "7" Widevine, "8" ClearKey, "9" Widevine auto.
 */
data class SourceDto(
    val id: Int,
    val title: String?,
    val type: String?,
    val url: String,
    val headers: Map<String, String>? = null,
    val is_priority: Boolean = false,
    val streamUrl: String? = null,
    val authToken: String? = null,
    val cdnToken: String? = null,
    val licenseServer: String? = null,
    val licenseHeaders: Map<String, String>? = null,
    val manifestHeaders: Map<String, String>? = null,
    val store: String? = null,
    val drm_type: String? = null,
    val clearkey_token: String? = null,
)
