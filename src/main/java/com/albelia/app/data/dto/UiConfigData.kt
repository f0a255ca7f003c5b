package com.albelia.app.data.dto

import com.google.gson.annotations.SerializedName

/**
 * Server-driven look of the app; theme is a theme name the app knows.
 */
data class UiConfigData(
    @SerializedName("theme") val theme: String? = null
)
