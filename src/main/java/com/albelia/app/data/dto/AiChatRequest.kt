/*
 * Chat request body; Gson maps the camelCase fields to snake_case keys, and the optional ones
 * default to null.
 */
package com.albelia.app.data.dto

import com.google.gson.annotations.SerializedName

data class AiChatRequest(
    val message: String,
    @SerializedName("conversation_id") val conversationId: Int? = null,
    @SerializedName("image_data") val imageData: String? = null,
    @SerializedName("device_id") val deviceId: String? = null,
)
