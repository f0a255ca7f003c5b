/*
 * Declares the AI chat backend calls. These cover sending messages and listing, fetching,
 * searching, favoriting and deleting conversations, plus usage, credits, a recommended plan and
 * media. Every call suspends and returns an ApiResult around an ApiResponse envelope, so callers
 * unwrap both the call outcome and the response body.
 */
package com.albelia.app.domain.repository

import com.albelia.app.core.network.ApiResponse
import com.albelia.app.core.network.ApiResult
import com.albelia.app.data.dto.AiChatResponseData
import com.albelia.app.data.dto.AiConversationDetailData
import com.albelia.app.data.dto.AiConversationDto
import com.albelia.app.data.dto.AiCreditBalanceDto
import com.albelia.app.data.dto.AiMediaItemDto
import com.albelia.app.data.dto.AiUsageData
import com.albelia.app.data.dto.PricingPlanDto

interface AiChatRepository {
    /**
     * Every argument after message defaults to null, so a caller may send text alone. How a null
     * conversationId or imageData is handled is left to the implementation.
     */
    suspend fun sendMessage(message: String, conversationId: Int? = null, imageData: String? = null, deviceId: String? = null): ApiResult<ApiResponse<AiChatResponseData>>
    suspend fun getConversations(): ApiResult<ApiResponse<List<AiConversationDto>>>
    suspend fun getConversation(id: Int): ApiResult<ApiResponse<AiConversationDetailData>>
    suspend fun deleteConversation(id: Int): ApiResult<ApiResponse<Any>>
    suspend fun searchConversations(query: String): ApiResult<ApiResponse<List<AiConversationDto>>>
    /**
     * Takes only the id and no target value, so the call flips the current favorite state rather
     * than setting one. The Unit payload carries no new state back.
     */
    suspend fun toggleFavorite(id: Int): ApiResult<ApiResponse<Unit>>
    suspend fun getFavorites(): ApiResult<ApiResponse<List<AiConversationDto>>>
    suspend fun getUsage(): ApiResult<ApiResponse<AiUsageData>>
    suspend fun getRecommendedPlan(): ApiResult<ApiResponse<PricingPlanDto>>
    suspend fun getCredits(): ApiResult<ApiResponse<AiCreditBalanceDto>>
    suspend fun getMedia(): ApiResult<ApiResponse<List<AiMediaItemDto>>>
}
