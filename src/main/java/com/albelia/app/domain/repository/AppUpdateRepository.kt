/*
 * Checks for an app update; a success may carry a null AppUpdateDto.
 */
package com.albelia.app.domain.repository

import com.albelia.app.core.network.ApiResult
import com.albelia.app.data.dto.AppUpdateDto

interface AppUpdateRepository {
    suspend fun checkForUpdate(currentVersionCode: Int): ApiResult<AppUpdateDto?>
}
