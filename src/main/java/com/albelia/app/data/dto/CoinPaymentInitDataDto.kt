package com.albelia.app.data.dto

import com.google.gson.annotations.SerializedName

/** The gateway's answer to a coin purchase: whether the push went out, and the request to poll. */
data class CoinPaymentInitDataDto(
    @SerializedName("success") val success: Boolean,
    @SerializedName("payment_request_id") val requestId: Long?,
    @SerializedName("message") val message: String?
)
