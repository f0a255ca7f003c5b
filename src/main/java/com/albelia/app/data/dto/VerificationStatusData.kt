package com.albelia.app.data.dto

import com.google.gson.annotations.SerializedName

/**
 * The privilege the server assigns to the session, with the banner texts to show.
 */
data class VerificationStatusData(
    @SerializedName("app_privilege") val appPrivilege: String? = null,
    @SerializedName("banner_text") val bannerText: String? = null,
    @SerializedName("pols_text") val polsText: String? = null,
    @SerializedName("banner_visible") val bannerVisible: Boolean = false,
    @SerializedName("pols_visible") val polsVisible: Boolean = false
)
