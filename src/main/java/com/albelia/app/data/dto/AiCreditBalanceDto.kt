/*
 * Credit balance with a low-balance flag; threshold and deducted are optional and may be null.
 */
package com.albelia.app.data.dto

import com.google.gson.annotations.SerializedName

data class AiCreditBalanceDto(
    val balance: Int,
    @SerializedName("low_balance") val lowBalance: Boolean,
    val threshold: Int? = null,
    val deducted: Int? = null,
)
