/*
 * Gives the call count and credit total for one tool, read from snake_case JSON keys.
 */
package com.albelia.app.data.dto

import com.google.gson.annotations.SerializedName

data class AiToolBreakdownDto(
    val tool: String,
    @SerializedName("total_calls") val totalCalls: Int,
    @SerializedName("total_credits") val totalCredits: Int,
)
