/*
 * Declares the catalog reads for categories, channels, channel sources, radios, featured items and
 * sliders. Each one suspends and is wrapped in ApiResult.
 */
package com.albelia.app.domain.repository

import app.catalog.Category
import app.catalog.Channel
import app.catalog.ChannelListResult
import app.catalog.Featured
import app.catalog.Radio
import app.catalog.Slider
import com.albelia.app.core.network.ApiResult
import com.albelia.app.data.dto.ChannelSourcesData

interface ContentRepository {
    suspend fun getCategories(): ApiResult<List<Category>>
    /**
     * categoryId defaults to null here. By contrast, getChannelsByCategory requires an id and
     * returns a bare list instead of a ChannelListResult.
     */
    suspend fun getChannels(categoryId: Int? = null): ApiResult<ChannelListResult>
    suspend fun getChannelsByCategory(categoryId: Int): ApiResult<List<Channel>>
    suspend fun getChannelSources(channelId: Int): ApiResult<ChannelSourcesData>
    suspend fun getRadios(): ApiResult<List<Radio>>
    suspend fun getFeatured(): ApiResult<List<Featured>>
    suspend fun getSliders(): ApiResult<List<Slider>>
}
