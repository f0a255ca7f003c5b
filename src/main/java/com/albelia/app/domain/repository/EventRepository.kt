package com.albelia.app.domain.repository

import com.albelia.app.core.network.ApiResult

/**
 * Live events list and detail lookup by id.
 */
interface EventRepository {

    suspend fun getLiveEvents(): ApiResult
    suspend fun getLiveEventDetail(eventId: Int): ApiResult
}
