package com.albelia.app.domain.repository

import com.albelia.app.core.network.ApiResult

/**
 * Every call returns ApiResult; callers must check the result rather than expect exceptions for
 * server failures.
 */
interface AiChatRepository {
    /**
     * Omitting conversationId passes null; imageData and deviceId are optional too.
     */
    suspend fun sendMessage(message: String, conversationId: Int? = null, imageData: String? = null, deviceId: String? = null): ApiResult
    suspend fun getConversations(): ApiResult
    suspend fun getConversation(id: Int): ApiResult
    suspend fun deleteConversation(id: Int): ApiResult
    suspend fun searchConversations(query: String): ApiResult
    suspend fun toggleFavorite(id: Int): ApiResult
    suspend fun getFavorites(): ApiResult
    suspend fun getUsage(): ApiResult
    suspend fun getRecommendedPlan(): ApiResult
    suspend fun getCredits(): ApiResult
    suspend fun getMedia(): ApiResult
}
