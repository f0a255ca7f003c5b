package com.albelia.app.data.dto

import com.google.gson.annotations.SerializedName

/**
 * The newest app release the server offers; null fields mean the server left them out.
 */
data class AppUpdateDto(
    @SerializedName("version_name") val versionName: String? = null,
    @SerializedName("version_code") val versionCode: Int? = null,
    @SerializedName("is_forced") val isForced: Boolean = false,
    @SerializedName("apk_url") val apkUrl: String? = null
)
