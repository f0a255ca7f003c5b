package com.albelia.app.domain.repository

import com.albelia.app.core.network.ApiResult

interface ContentRepository {
    suspend fun getCategories(): ApiResult
    /**
     * Leaving categoryId null calls getChannels without a category filter.
     */
    suspend fun getChannels(categoryId: Int? = null): ApiResult
    suspend fun getChannelSources(channelId: Int): ApiResult
    suspend fun getRadios(): ApiResult
    suspend fun getFeatured(): ApiResult
    suspend fun getSliders(): ApiResult
}
