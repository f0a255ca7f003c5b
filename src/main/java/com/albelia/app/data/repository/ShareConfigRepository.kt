package com.albelia.app.data.repository

import android.util.Log
import com.albelia.app.core.network.ApiService
import com.albelia.app.data.dto.ShareConfigData
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads the share-text templates from the API and caches them once fetched.
 * Falls back to built-in defaults if the request fails or returns no data.
 */
@Singleton
class ShareConfigRepository @Inject constructor(
    private val api: ApiService
) {
    companion object {
        private const val TAG = "ShareConfigRepo"

        private val DEFAULT = ShareConfigData(
            "🎬 Watch this amazing short on Vistaplay! ✨\n\nDownload the Vistaplay app to enjoy more great content 📱",
            "🔥 Just watched this amazing reel! Check it out on Vistaplay 📱✨\n\nDownload the Vistaplay app for more! 🎬",
            "🌟 I'm using Vistaplay — the ultimate streaming app! 📺🎬\n\nWatch movies, shorts, reels & live TV all in one place!\n\nDownload it now and enjoy free content 🚀"
        )
    }

    @Volatile private var cached: ShareConfigData? = null

    /**
     * A cached result is returned without a request. Defaults are never cached, so each call after
     * a failure or empty reply tries the API again.
     */
    suspend fun get(): ShareConfigData = cached ?: withContext(Dispatchers.IO) {
        try {
            val resp = api.getShareConfig(versionCode = 2)
            val body = resp.body()
            val data = body?.data
            // Data is cached only when the HTTP call succeeded, the body exists, its success flag
            // is true and data is present. Any other outcome falls back to DEFAULT.
            if (resp.isSuccessful && body != null && body.success && data != null) {
                cached = data
                data
            } else DEFAULT
        } catch (e: Throwable) {
            Log.w(TAG, "Failed to fetch share config, using defaults: ${e.message}")
            DEFAULT
        }
    }

    /** A short drama's share text: the template, then its title. */
    suspend fun buildShareText(subjectId: String, title: String): String =
        listOf(get().shortShareText, title.ifBlank { subjectId }).filter { it.isNotBlank() }.joinToString("\n\n")

    /** The reel share template. */
    suspend fun getShareConfigText(): String = get().reelShareText

    /** A reel's share text: the template, then the author and caption, then the link. */
    suspend fun getShareText(user: String, description: String, shareableUrl: String): String =
        listOf(get().reelShareText, "$user $description".trim(), shareableUrl).filter { it.isNotBlank() }.joinToString("\n\n")
}
