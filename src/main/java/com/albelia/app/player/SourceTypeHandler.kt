package com.albelia.app.player

import android.util.Log
import com.albelia.app.data.dto.SourceDto

/**
 * Translates server-controlled [SourceDto] fields (type, url, headers, licenseHeaders)
 * into a [PlayAction] that UIs can route without containing their own branching logic.
 * Unknown types surface as [PlayAction.Error].
 */
object SourceTypeHandler {

    /**
     * Types are compared as strings; null or any code not listed becomes an Error action instead
     * of an exception.
     */
    fun resolve(source: SourceDto): PlayAction = when (source.type) {
        "0" -> handleInternal(source)
        "1" -> handleExternal(source)
        "2" -> handleWebview(source)
        "7" -> handleWidevine(source)
        "8" -> handleClearkey(source)
        "9" -> handleWidevineAuto(source)
        else -> PlayAction.Error("Unknown source type: ${source.type}")
    }

    // Type 0 — direct playback of url with the shared headers.
    private fun handleInternal(source: SourceDto): PlayAction =
        PlayAction.DirectPlay(
            url = source.url,
            headers = source.headers ?: emptyMap(),
        )

    // Type 9 — non-blank streamUrl when present, otherwise url.
    private fun handleWidevineAuto(source: SourceDto): PlayAction {
        // A blank streamUrl counts as absent, unlike type 1, which uses any non-null streamUrl
        // even when it is blank.
        val url = source.streamUrl?.ifBlank { null } ?: source.url
        // Use non-empty manifestHeaders when present; fall back to shared headers otherwise.
        val manifestHeaders = source.manifestHeaders?.takeIf { it.isNotEmpty() }
            ?: source.headers
            ?: emptyMap()
        return PlayAction.DirectPlay(
            drmType        = "widevine",
            url            = url,
            headers        = manifestHeaders,
            licenseServer  = source.licenseServer,
            licenseHeaders = source.licenseHeaders,
        )
    }

    /**
     * Type 8 — ClearKey; clearkey_token is passed through unchanged and no license server is set.
     */
    private fun handleClearkey(source: SourceDto): PlayAction =
        PlayAction.DirectPlay(
            drmType   = "clearkey",
            url       = source.url,
            headers   = source.headers ?: emptyMap(),
            clearkeyToken = source.clearkey_token,
        )

    /**
     * Type 7 — Widevine; license requests carry the shared headers plus licenseHeaders, with
     * licenseHeaders winning on duplicate keys.
     */
    private fun handleWidevine(source: SourceDto): PlayAction {
        val headers      = source.headers ?: emptyMap()
        // For example, headers {A:1, B:2} and licenseHeaders {B:9} give {A:1, B:9}.
        val licenseHdrs  = source.licenseHeaders?.let { headers + it } ?: headers
        Log.d("SourceTypeHandler", "Type 7 Widevine source detected")
        Log.d("SourceTypeHandler", "URL: ${source.url}")
        Log.d("SourceTypeHandler", "License Server: ${source.licenseServer}")
        // Only header names are logged, not their values.
        Log.d("SourceTypeHandler", "Manifest Headers: ${headers.keys}")
        Log.d("SourceTypeHandler", "License Headers (merged): ${licenseHdrs.keys}")
        return PlayAction.DirectPlay(
            drmType        = "widevine",
            url            = source.url,
            headers        = headers,
            licenseServer  = source.licenseServer,
            licenseHeaders = licenseHdrs,
        )
    }

    // Type 1 — external.
    private fun handleExternal(source: SourceDto): PlayAction =
        PlayAction.DirectPlay(
            // prefer streamUrl when present
            url            = source.streamUrl ?: source.url,
            headers        = source.headers ?: emptyMap(),
            licenseServer  = source.licenseServer,
            licenseHeaders = source.licenseHeaders,
        )

    // Type 2 — WebView-based playback.
    private fun handleWebview(source: SourceDto): PlayAction =
        PlayAction.WebViewPlay(url = source.url)
}
