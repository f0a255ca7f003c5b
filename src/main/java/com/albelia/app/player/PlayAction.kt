/*
 * Represents a playback decision as one of three cases: a direct stream, a web-view URL, or an
 * error message.
 */
package com.albelia.app.player

sealed class PlayAction {
    /**
     * The DRM fields default to null for streams that need no license.
     */
    data class DirectPlay(
        val url: String,
        val headers: Map<String, String>,
        val licenseServer: String? = null,
        val licenseHeaders: Map<String, String>? = null,
        val drmType: String? = null,
        val clearkeyToken: String? = null
    ) : PlayAction()

    data class WebViewPlay(val url: String) : PlayAction()
    data class Error(val message: String) : PlayAction()
}
