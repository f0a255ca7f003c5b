package com.albelia.app.data.dto

import com.google.gson.annotations.SerializedName

/**
 * Resposta da busca do YouTube.
 * Note que essa resposta NAO tem hasMore/nextCursor.
 */
data class YoutubeSearchResponse(
    @SerializedName("success")
    val success: Boolean,
    @SerializedName("query")
    val query: String? = null,
    @SerializedName("data")
    val data: List<YoutubeVideo>? = null,
    @SerializedName("error")
    val error: String? = null
)
