package com.albelia.app.data.repository

import app.catalog.ChannelListResult
import com.albelia.app.core.network.ApiResult
import com.albelia.app.core.network.ApiService
import com.albelia.app.core.network.safeApiCall
import com.albelia.app.data.dto.ChannelSourcesData
import com.albelia.app.data.mapper.toDomain
import app.catalog.Category
import app.catalog.Channel
import app.catalog.Featured
import app.catalog.Radio
import app.catalog.Slider
import com.albelia.app.domain.repository.ContentRepository
import java.io.IOException
import javax.inject.Inject

class ContentRepositoryImpl @Inject constructor(
    private val apiService: ApiService
) : ContentRepository {

    override suspend fun getCategories(): ApiResult<List<Category>> =
        safeApiCall { apiService.getCategories() }
            .map { list -> list.map { it.toDomain() } }

    override suspend fun getChannels(categoryId: Int?): ApiResult<ChannelListResult> =
        try {
            val response = apiService.getChannels(categoryId)
            // Both the HTTP status and the body's success flag must be true, so a null body or a
            // success flag of false or null takes the error branch.
            if (response.isSuccessful && response.body()?.success == true) {
                val body = response.body()!!
                // Null data gives an empty channel list instead of an error.
                val dtos = body.data ?: emptyList()
                // A missing categoryConfig gives forceListView false, with null item height and
                // font size.
                val header = ChannelListResult(
                    channels           = dtos.map { it.toDomain() },
                    forceListView      = body.categoryConfig?.forceListView ?: false,
                    listItemHeight     = body.categoryConfig?.listItemHeight,
                    listItemFontSize   = body.categoryConfig?.listItemFontSize
                )
                ApiResult.Success(header)
            } else {
                // The message uses the body's error first, then its message, then a fixed
                // fallback. For example, a 500 with no body gives code 500 and "Unknown error".
                ApiResult.Error(
                    code    = response.code(),
                    message = response.body()?.error
                              ?: response.body()?.message
                              ?: "Unknown error"
                )
            }
        } catch (e: IOException) {
            // IOException is caught before the general Exception so that network failures get this
            // fixed message rather than the exception's own text.
            ApiResult.Error(message = "No internet connection")
        } catch (e: Exception) {
            ApiResult.Error(message = e.localizedMessage ?: "Unexpected error")
        }

    /**
     * Only the channels list of a Success is kept; an Error passes through with its code and
     * message.
     */
    override suspend fun getChannelsByCategory(categoryId: Int): ApiResult<List<Channel>> =
        getChannels(categoryId).map { it.channels }

    override suspend fun getFeatured(): ApiResult<List<Featured>> =
        safeApiCall { apiService.getFeatured() }
            .map { list -> list.map { it.toDomain() } }

    override suspend fun getSliders(): ApiResult<List<Slider>> =
        safeApiCall { apiService.getSliders() }
            .map { list -> list.map { it.toDomain() } }

    override suspend fun getRadios(): ApiResult<List<Radio>> =
        safeApiCall { apiService.getRadios() }
            .map { list -> list.map { it.toDomain() } }

    /**
     * No mapping is applied here, so the DTO type is returned directly.
     */
    override suspend fun getChannelSources(channelId: Int): ApiResult<ChannelSourcesData> =
        safeApiCall { apiService.getChannelSources(channelId) }

    // ─── Extension to map ApiResult inner data without double nesting ──────────
    private fun <T, R> ApiResult<T>.map(transform: (T) -> R): ApiResult<R> = when (this) {
        is ApiResult.Success -> ApiResult.Success(transform(data))
        is ApiResult.Error   -> ApiResult.Error(code, message)
        is ApiResult.Loading -> ApiResult.Loading
        is ApiResult.Idle    -> ApiResult.Idle
    }
}
