/*
 * Describes one media item tied to a conversation and message, with its snake_case JSON keys
 * mapped to fields through SerializedName.
 */
package com.albelia.app.data.dto

import com.google.gson.annotations.SerializedName

/**
 * imageUrl has no default, so code that builds this class directly must pass it, even as null.
 */
data class AiMediaItemDto(
    @SerializedName("image_url") val imageUrl: String?,
    val thumbnail: String? = null,
    val title: String? = null,
    @SerializedName("conversation_id") val conversationId: Int,
    @SerializedName("message_id") val messageId: Int,
    @SerializedName("conversation_title") val conversationTitle: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
)
