/*
 * Gson maps the backend's share-config reply onto these classes: a success flag wrapping, when
 * present, the three share-text templates.
 */
package com.albelia.app.data.dto

import com.google.gson.annotations.SerializedName

/** The share-text templates: for a short, for a reel, and for the app itself. */
data class ShareConfigData(
    @SerializedName("short_share_text") val shortShareText: String,
    @SerializedName("reel_share_text") val reelShareText: String,
    @SerializedName("app_share_text") val appShareText: String,
)

data class ShareConfigResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("data") val data: ShareConfigData? = null,
)
