/*
 * Gson-mapped balance summary with lifetime earned and spent totals; lowBalance is read from JSON,
 * not computed from threshold here.
 */
package com.albelia.app.data.dto

import com.google.gson.annotations.SerializedName

data class AiWalletDto(
    val balance: Int,
    @SerializedName("lifetime_earned") val lifetimeEarned: Int,
    @SerializedName("lifetime_spent") val lifetimeSpent: Int,
    @SerializedName("low_balance") val lowBalance: Boolean,
    val threshold: Int? = null,
)
