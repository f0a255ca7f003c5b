/*
 * Carries one chat message with its role and text, plus optional embed data, attached images and
 * processing metadata.
 */
package com.albelia.app.data.dto

import com.google.gson.annotations.SerializedName

/**
 * Only id, role and content have no default, and the embed fields read snake_case keys through
 * SerializedName.
 */
data class AiMessageDto(
    val id: Int,
    val role: String,
    val content: String,
    @SerializedName("embed_type") val embedType: String? = null,
    @SerializedName("embed_url") val embedUrl: String? = null,
    @SerializedName("embed_html") val embedHtml: String? = null,
    val images: List<AiImageDto>? = null,
    val metadata: AiMessageMetadata? = null,
    @SerializedName("created_at") val createdAt: String? = null,
)
