/*
 * Describes one subtitle track decoded by Gson; only language and url are typed as possibly
 * missing.
 */
package com.albelia.app.data.dto

import com.google.gson.annotations.SerializedName

data class Subtitle(
    @SerializedName("id") val id: String,
    @SerializedName("label") val label: String,
    @SerializedName("language") val language: String?,
    @SerializedName("url") val url: String?,
)
