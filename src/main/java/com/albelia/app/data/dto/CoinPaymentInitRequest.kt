package com.albelia.app.data.dto

import com.google.gson.annotations.SerializedName

/** Asks for a mobile-money push to pay for one coin plan. */
data class CoinPaymentInitRequest(
    @SerializedName("coin_plan_id") val coinPlanId: Long,
    @SerializedName("method_id") val methodId: Long,
    @SerializedName("phone_number") val phoneNumber: String,
    @SerializedName("fcm_token") val fcmToken: String?
)
