/*
 * Gson-mapped record of one transaction with its amount, type, category and resulting balance;
 * createdAt may be absent.
 */
package com.albelia.app.data.dto

import com.google.gson.annotations.SerializedName

data class AiTransactionDto(
    val id: Int,
    val amount: Int,
    val type: String,
    val category: String,
    @SerializedName("balance_after") val balanceAfter: Int,
    @SerializedName("created_at") val createdAt: String? = null,
)
