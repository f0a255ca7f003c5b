/*
 * Gson-mapped coin plan offered for purchase; prices are held as strings, and effectivePrice
 * parses them to pick the one that applies.
 */
package com.albelia.app.data.dto

import com.google.gson.annotations.SerializedName

data class CoinPlanDto(
    @SerializedName("id") val id: Long,
    @SerializedName("name") val name: String,
    @SerializedName("coin_amount") val coinAmount: Int,
    @SerializedName("price") val price: String?,
    @SerializedName("discount_price") val discountPrice: String?,
    @SerializedName("bonus_label") val bonusLabel: String?,
    @SerializedName("sort_order") val sortOrder: Int = 0
) {
    // Positive discount price if present, otherwise the regular price (0.0 when unparsable).
    fun effectivePrice(): Double {
        // A null, unparsable, zero or negative discount yields a value that is not positive, so
        // the regular price is used instead.
        val d = discountPrice?.toDoubleOrNull() ?: 0.0
        // For example, discount "4.99" with price "9.99" gives 4.99, while discount "0" with price
        // "9.99" gives 9.99.
        return if (d > 0) d else price?.toDoubleOrNull() ?: 0.0
    }
}
