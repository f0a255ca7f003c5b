/*
 * Fetches settings from the backend and keeps the last successful result as a JSON string for
 * synchronous reads; getCachedCategories returns null until fetchFromBackend has succeeded once.
 */
package com.albelia.app.data.repository

import com.albelia.app.core.network.ApiResult
import com.albelia.app.core.network.ApiService
import com.albelia.app.core.network.safeApiCall
import com.albelia.app.domain.repository.SettingsRepository
import javax.inject.Inject

class SettingsRepositoryImpl @Inject constructor(
    private val apiService: ApiService
) : SettingsRepository {
    override suspend fun getSettings(): ApiResult<Map<String, String>> {
        return safeApiCall { apiService.getSettings() }
    }

    /**
     * Volatile so a value written by fetchFromBackend is visible to readers on other threads.
     */
    @Volatile
    private var cachedSettings: String? = null

    override fun getCachedCategories(): String? = cachedSettings

    override suspend fun fetchFromBackend() {
        val result = getSettings()
        // A failed fetch keeps the previous cache; a Success holding {"a":"1"} is stored as the
        // text {"a":"1"}.
        if (result is ApiResult.Success) cachedSettings = org.json.JSONObject(result.data as Map<*, *>).toString()
    }
}
