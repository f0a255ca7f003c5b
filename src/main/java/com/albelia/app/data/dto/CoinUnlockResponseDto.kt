/*
 * Gson-mapped unlock result giving the unlocked flag, the returned balance and a code string.
 */
package com.albelia.app.data.dto

import com.google.gson.annotations.SerializedName

data class CoinUnlockResponseDto(
    @SerializedName("unlocked") val unlocked: Boolean,
    @SerializedName("balance") val balance: Int,
    @SerializedName("code") val code: String
)
