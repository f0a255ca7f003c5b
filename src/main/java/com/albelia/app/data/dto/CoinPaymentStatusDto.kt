/*
 * Gson-mapped status of a coin payment request, carrying the request id and status text along with
 * the coin balance and, when present, the plan and coin amount.
 */
package com.albelia.app.data.dto

import com.google.gson.annotations.SerializedName

/**
 * Amount and currency are kept as nullable strings rather than parsed numbers.
 */
data class CoinPaymentStatusDto(
    @SerializedName("payment_request_id") val paymentRequestId: Long,
    @SerializedName("status") val status: String,
    @SerializedName("amount") val amount: String?,
    @SerializedName("currency") val currency: String?,
    @SerializedName("balance") val balance: Int,
    @SerializedName("plan_name") val planName: String?,
    @SerializedName("coin_amount") val coinAmount: Int?,
    @SerializedName("message") val message: String? = null
)
