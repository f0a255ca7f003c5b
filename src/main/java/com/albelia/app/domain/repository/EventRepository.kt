/*
 * Fetches live events as a list, or one event's detail by id.
 */
package com.albelia.app.domain.repository

import app.catalog.LiveEvent
import com.albelia.app.core.network.ApiResult
import com.albelia.app.data.dto.LiveEventDetailData

interface EventRepository {

    suspend fun getLiveEvents(): ApiResult<List<LiveEvent>>
    suspend fun getLiveEventDetail(eventId: Int): ApiResult<LiveEventDetailData>
}
