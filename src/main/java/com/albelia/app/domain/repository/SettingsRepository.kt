/*
 * Declares access to the server's key/value settings. getSettings returns them in an ApiResult.
 * fetchFromBackend fetches and keeps them, so getCachedCategories can return them later without
 * suspending.
 */
package com.albelia.app.domain.repository

import com.albelia.app.core.network.ApiResult

/**
 * Server-side app settings as a key/value map.
 */
interface SettingsRepository {
    suspend fun getSettings(): ApiResult<Map<String, String>>

    /** The settings last fetched, as a JSON object; null until a fetch succeeded. */
    fun getCachedCategories(): String?

    /** Fetches the settings and keeps them for [getCachedCategories]. */
    suspend fun fetchFromBackend()
}
