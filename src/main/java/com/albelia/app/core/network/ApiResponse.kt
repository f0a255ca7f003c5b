package com.albelia.app.core.network

import com.google.gson.annotations.SerializedName

/**
 * The backend's envelope: `success` plus either `data` or a `message`/`error` text.
 */
data class ApiResponse<T>(
    @SerializedName("success") val success: Boolean,
    @SerializedName("data") val data: T? = null,
    @SerializedName("message") val message: String? = null,
    @SerializedName("error") val error: String? = null
)
