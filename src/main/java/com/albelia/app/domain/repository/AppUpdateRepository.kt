package com.albelia.app.domain.repository

import com.albelia.app.core.network.ApiResult

interface AppUpdateRepository {
    /**
     * Compares against the caller-supplied currentVersionCode.
     */
    suspend fun checkForUpdate(currentVersionCode: Int): ApiResult
}
