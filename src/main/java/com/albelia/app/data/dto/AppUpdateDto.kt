package com.albelia.app.data.dto

import com.google.gson.annotations.SerializedName

/**
 * The server's update record. versionCode is nullable; callers treat a missing code as -1.
 * A null apkUrl means there is nothing to download.
 */
data class AppUpdateDto(
    @SerializedName("version_name") val versionName: String? = null,
    @SerializedName("version_code") val versionCode: Int? = null,
    @SerializedName("is_forced") val isForced: Boolean = false,
    @SerializedName("apk_url") val apkUrl: String? = null,
    @SerializedName("release_notes") val releaseNotes: String? = null,
)
