package com.albelia.app.data.dto

import com.google.gson.annotations.SerializedName

/**
 * Request body for passcode verification; the FCM token is optional.
 */
data class PasscodeVerifyRequest(
    @SerializedName("passcode") val passcode: String,
    @SerializedName("device_id") val deviceId: String,
    @SerializedName("fcm_token") val fcmToken: String?,
    @SerializedName("app_version_code") val appVersionCode: Int
)
