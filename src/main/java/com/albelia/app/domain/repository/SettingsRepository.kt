package com.albelia.app.domain.repository

import com.albelia.app.core.network.ApiResult

/**
 * Server-side app settings as a key/value map.
 */
interface SettingsRepository {
    suspend fun getSettings(): ApiResult<Map<String, String>>
}
