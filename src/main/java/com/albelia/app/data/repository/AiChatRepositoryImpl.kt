/*
 * Forwards each AI chat operation to ApiService and wraps every call in safeApiCall, so callers
 * get an ApiResult around the server's ApiResponse. Most methods pass their arguments straight
 * through. getRecommendedPlan is the only method that reads shared state: it takes the device id
 * from SessionManager before making its request. Nothing is cached here, so every call goes to the
 * network.
 */
package com.albelia.app.data.repository

import com.albelia.app.core.datastore.SessionManager
import com.albelia.app.core.network.ApiResponse
import com.albelia.app.core.network.ApiResult
import com.albelia.app.core.network.ApiService
import com.albelia.app.core.network.safeApiCall
import com.albelia.app.data.dto.AiChatRequest
import com.albelia.app.data.dto.AiChatResponseData
import com.albelia.app.data.dto.AiConversationDetailData
import com.albelia.app.data.dto.AiConversationDto
import com.albelia.app.data.dto.AiCreditBalanceDto
import com.albelia.app.data.dto.AiMediaItemDto
import com.albelia.app.data.dto.AiUsageData
import com.albelia.app.data.dto.PricingPlanDto
import com.albelia.app.domain.repository.AiChatRepository
import kotlinx.coroutines.flow.first
import javax.inject.Inject
import javax.inject.Singleton

/**
 * One shared instance serves all injection sites; the class keeps no mutable fields of its own.
 */
@Singleton
class AiChatRepositoryImpl @Inject constructor(
    private val apiService: ApiService,
    private val sessionManager: SessionManager
) : AiChatRepository {

    override suspend fun sendMessage(
        message: String,
        conversationId: Int?,
        imageData: String?,
        deviceId: String?
    ): ApiResult<ApiResponse<AiChatResponseData>> = safeApiCall {
        // The arguments are passed by position, so their order must match AiChatRequest's
        // constructor. Null values are passed through unchanged.
        apiService.sendMessage(AiChatRequest(message, conversationId, imageData, deviceId))
    }

    override suspend fun getConversations(): ApiResult<ApiResponse<List<AiConversationDto>>> = safeApiCall {
        // This endpoint also backs searchConversations; a null search value lists conversations
        // without a query.
        apiService.getConversations(search = null)
    }

    override suspend fun getConversation(id: Int): ApiResult<ApiResponse<AiConversationDetailData>> = safeApiCall {
        apiService.getConversation(id)
    }

    override suspend fun deleteConversation(id: Int): ApiResult<ApiResponse<Any>> = safeApiCall {
        apiService.deleteConversation(id)
    }

    override suspend fun searchConversations(query: String): ApiResult<ApiResponse<List<AiConversationDto>>> = safeApiCall {
        // The query is sent as given, so an empty string is still sent as a search value rather
        // than as null.
        apiService.getConversations(search = query)
    }

    override suspend fun getFavorites(): ApiResult<ApiResponse<List<AiConversationDto>>> = safeApiCall {
        apiService.getFavorites()
    }

    override suspend fun toggleFavorite(id: Int): ApiResult<ApiResponse<Unit>> = safeApiCall {
        apiService.toggleFavorite(id)
    }

    override suspend fun getMedia(): ApiResult<ApiResponse<List<AiMediaItemDto>>> = safeApiCall {
        apiService.getMedia()
    }

    override suspend fun getCredits(): ApiResult<ApiResponse<AiCreditBalanceDto>> = safeApiCall {
        apiService.getCredits()
    }

    override suspend fun getUsage(): ApiResult<ApiResponse<AiUsageData>> = safeApiCall {
        apiService.getUsage()
    }

    override suspend fun getRecommendedPlan(): ApiResult<ApiResponse<PricingPlanDto>> {
        // first() suspends until the flow emits a value. A null device id becomes "unknown", so
        // the request always carries an id.
        val did = sessionManager.deviceIdFlow.first() ?: "unknown"
        return safeApiCall { apiService.getRecommendedPlan(did) }
    }
}
