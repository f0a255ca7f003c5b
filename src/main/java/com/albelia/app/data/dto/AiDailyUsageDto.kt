/*
 * Credits used on one date in one category, with the date kept as text.
 */
package com.albelia.app.data.dto

import com.google.gson.annotations.SerializedName

data class AiDailyUsageDto(
    val date: String,
    @SerializedName("credits_used") val creditsUsed: Int,
    val category: String,
)
