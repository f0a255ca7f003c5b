package com.albelia.app.data.dto

import com.google.gson.annotations.SerializedName

/**
 * Resposta do feed do YouTube.
 * Paginação por cursor (hasMore, nextCursor, total).
 */
data class YoutubeFeedResponse(
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("data")
    val data: List<YoutubeVideo>? = null,
    @SerializedName("hasMore")
    val hasMore: Boolean = false,
    @SerializedName("nextCursor")
    val nextCursor: Long? = null,
    @SerializedName("total")
    val total: Int? = null,
    @SerializedName("source")
    val source: String? = null,
    @SerializedName("error")
    val error: String? = null
)
