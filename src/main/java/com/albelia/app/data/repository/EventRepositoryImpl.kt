/*
 * Fetches live events and the detail of one event from the API service, with each call wrapped by
 * safeApiCall into an ApiResult. Only a successful list is mapped to domain LiveEvent objects, and
 * the detail is returned as the transfer object.
 */
package com.albelia.app.data.repository

import com.albelia.app.core.network.ApiResult
import com.albelia.app.core.network.ApiService
import com.albelia.app.core.network.safeApiCall
import com.albelia.app.data.dto.LiveEventDetailData
import com.albelia.app.data.mapper.toDomain
import app.catalog.LiveEvent
import com.albelia.app.domain.repository.EventRepository
import javax.inject.Inject

class EventRepositoryImpl @Inject constructor(
    private val apiService: ApiService,
) : EventRepository {

    override suspend fun getLiveEvents(): ApiResult<List<LiveEvent>> =
        safeApiCall { apiService.getLiveEvents() }
            .mapSuccess { list -> list.map { it.toDomain() } }

    override suspend fun getLiveEventDetail(eventId: Int): ApiResult<LiveEventDetailData> =
        safeApiCall { apiService.getLiveEventDetail(eventId) }

    /**
     * Rebuilds non-success states for the new type. Error keeps its code and message, Loading
     * passes through as is, and Idle stays Idle.
     */
    private inline fun <T, R> ApiResult<T>.mapSuccess(transform: (T) -> R): ApiResult<R> = when (this) {
        is ApiResult.Success -> ApiResult.Success(transform(data))
        is ApiResult.Loading -> this
        is ApiResult.Error -> ApiResult.Error(code, message)
        is ApiResult.Idle -> ApiResult.Idle
    }
}
