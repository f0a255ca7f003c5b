/*
 * Conversation with its full message list; isFavorite defaults to false, and createdAt is required
 * here, unlike in AiConversationDto.
 */
package com.albelia.app.data.dto

import com.google.gson.annotations.SerializedName

data class AiConversationDetailData(
    val id: Int,
    val title: String,
    val status: String,
    @SerializedName("is_favorite") val isFavorite: Boolean = false,
    @SerializedName("created_at") val createdAt: String,
    val messages: List<AiMessageDto>,
)
