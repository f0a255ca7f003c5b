/*
 * Holds the payment request bodies and the reply to them. Mobile-money and manual payments both
 * name a method, a plan and the device. The manual payment adds a reference and a Base64
 * screenshot. PaymentResponse carries a PaymentTransactionDto.
 */
package com.albelia.app.data.dto

import com.google.gson.annotations.SerializedName

/** A mobile-money payment for a pricing plan. */
data class InitiatePaymentRequest(
    @SerializedName("method_id") val methodId: Int,
    @SerializedName("plan_id") val planId: Long,
    @SerializedName("phone_number") val phoneNumber: String?,
    @SerializedName("device_id") val deviceId: String,
    @SerializedName("fcm_token") val fcmToken: String?
)

/** Proof of a manual payment: the transaction reference and the screenshot as Base64. */
data class OfflinePaymentRequest(
    @SerializedName("method_id") val methodId: Int,
    @SerializedName("plan_id") val planId: Long,
    @SerializedName("reference") val reference: String,
    @SerializedName("device_id") val deviceId: String,
    @SerializedName("fcm_token") val fcmToken: String?,
    @SerializedName("screenshot_base64") val screenshotBase64: String?
)

/** The answer to an initiated payment; [data] names the request to poll. */
data class PaymentResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("message") val message: String? = null,
    @SerializedName("data") val data: PaymentTransactionDto? = null
)

/**
 * The payment request id, and a status string that may be null.
 */
data class PaymentTransactionDto(
    @SerializedName("payment_request_id") val paymentRequestId: Int,
    @SerializedName("status") val status: String?
)
