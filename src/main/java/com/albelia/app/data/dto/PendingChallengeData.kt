package com.albelia.app.data.dto

import com.google.gson.annotations.SerializedName

/**
 * A challenge raised by another device that wants this device's passcode.
 */
data class PendingChallengeData(
    @SerializedName("challenge_id") val challengeId: Int,
    @SerializedName("device_name") val deviceName: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("expires_at") val expiresAt: String? = null
)
