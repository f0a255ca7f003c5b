/*
 * Body pairing a device id with its FCM push token.
 */
package com.albelia.app.data.dto

import com.google.gson.annotations.SerializedName

data class FcmTokenRegisterRequest(
    @SerializedName("device_id") val deviceId: String,
    @SerializedName("fcm_token") val fcmToken: String
)
