package com.albelia.app.data.dto

import com.google.gson.annotations.SerializedName

/**
 * One way to pay for a passcode, as listed on the passcode portal.
 */
data class PaymentInfoDto(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String,
    @SerializedName("account") val account: String? = null,
    @SerializedName("instructions") val instructions: String? = null
)
