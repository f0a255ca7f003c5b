package com.albelia.app.data.dto

import com.google.gson.annotations.SerializedName

/**
 * Request body asking the server to revoke the passcode's other device sessions.
 */
data class PasscodeRevokeRequest(
    @SerializedName("passcode") val passcode: String,
    @SerializedName("device_id") val deviceId: String,
    @SerializedName("fcm_token") val fcmToken: String?
)
