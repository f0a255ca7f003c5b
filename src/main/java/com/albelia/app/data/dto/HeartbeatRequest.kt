package com.albelia.app.data.dto

import com.google.gson.annotations.SerializedName

/**
 * Periodic online-presence ping.
 */
data class HeartbeatRequest(
    @SerializedName("device_id") val deviceId: String?,
    @SerializedName("timestamp") val timestamp: Long
)
