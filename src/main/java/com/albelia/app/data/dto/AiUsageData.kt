/*
 * Groups a wallet snapshot, per-day usage, per-tool breakdown and transaction list into one
 * Gson-mapped object.
 */
package com.albelia.app.data.dto

import com.google.gson.annotations.SerializedName

data class AiUsageData(
    val wallet: AiWalletDto,
    @SerializedName("daily_usage") val dailyUsage: List<AiDailyUsageDto>,
    @SerializedName("tool_breakdown") val toolBreakdown: List<AiToolBreakdownDto>,
    val transactions: List<AiTransactionDto>,
)
