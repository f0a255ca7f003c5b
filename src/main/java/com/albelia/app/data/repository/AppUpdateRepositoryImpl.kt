/*
 * Implements the update check by sending the installed version code to the API service inside
 * safeApiCall, so failures come back as an ApiResult instead of being thrown.
 */
package com.albelia.app.data.repository

import com.albelia.app.core.network.ApiResult
import com.albelia.app.core.network.ApiService
import com.albelia.app.core.network.safeApiCall
import com.albelia.app.data.dto.AppUpdateDto
import com.albelia.app.domain.repository.AppUpdateRepository

import javax.inject.Inject

class AppUpdateRepositoryImpl @Inject constructor(
    private val apiService: ApiService
) : AppUpdateRepository {

    override suspend fun checkForUpdate(currentVersionCode: Int): ApiResult<AppUpdateDto?> =
        safeApiCall { apiService.checkForUpdate(currentVersionCode) }
}
