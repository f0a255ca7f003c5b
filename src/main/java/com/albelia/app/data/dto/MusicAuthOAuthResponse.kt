package com.albelia.app.data.dto

import com.google.gson.annotations.SerializedName

// OAuth Response
data class MusicAuthOAuthResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("instructions") val instructions: Map<String, String>,
    @SerializedName("required_headers") val requiredHeaders: List<String>
)
