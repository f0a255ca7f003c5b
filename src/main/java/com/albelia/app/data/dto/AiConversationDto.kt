/*
 * Conversation summary without messages, as nested in AiChatResponseData; the count and both
 * timestamps are nullable, so a payload may leave them out.
 */
package com.albelia.app.data.dto

import com.google.gson.annotations.SerializedName

data class AiConversationDto(
    val id: Int,
    val title: String,
    val status: String,
    @SerializedName("is_favorite") val isFavorite: Boolean = false,
    @SerializedName("messages_count") val messagesCount: Int? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("updated_at") val updatedAt: String? = null,
)
