/*
 * One logged music activity for a video, read from snake_case JSON keys; only the artists list is
 * declared nullable.
 */
package com.albelia.app.data.dto

import com.google.gson.annotations.SerializedName

data class MusicActivityItem(
    @SerializedName("id") val id: Long,
    @SerializedName("video_id") val videoId: String,
    @SerializedName("title") val title: String,
    @SerializedName("artists") val artists: List<String>? = null,
    @SerializedName("activity_type") val activityType: String,
    @SerializedName("play_duration_seconds") val playDurationSeconds: Int,
    @SerializedName("created_at") val createdAt: String
)
