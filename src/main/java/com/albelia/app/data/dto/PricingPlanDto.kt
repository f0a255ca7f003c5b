/*
 * Describes one pricing plan read from JSON, with two computed properties deciding the price shown
 * and whether a markdown applies.
 */
package com.albelia.app.data.dto

import com.google.gson.annotations.SerializedName

data class PricingPlanDto(
    @SerializedName("id") val id: Long,
    @SerializedName("name") val name: String,
    @SerializedName("description") val description: String?,
    @SerializedName("price") val price: Double,
    @SerializedName("discount_price") val discountPrice: Double?,
    @SerializedName("type") val type: String,
    @SerializedName("duration_days") val durationDays: Int,
    @SerializedName("ai_credits") val aiCredits: Int,
    @SerializedName("trial_targeting") val trialTargeting: String,
    @SerializedName("is_enabled") val isEnabled: Boolean,
    @SerializedName("sort_order") val sortOrder: Int
) {
    /**
     * Any positive discount wins, even one above price: discount 12.0 and price 10.0 give 12.0,
     * while a discount of 0.0 or null falls back to price.
     */
    val effectivePrice: Double
        get() = when {
            discountPrice != null && discountPrice > 0.0 -> discountPrice
            else -> price
        }

    /**
     * Stricter than effectivePrice: discount 8.0 on price 10.0 is true, but 12.0 on 10.0 is false.
     */
    val hasDiscount: Boolean
        get() = discountPrice != null && discountPrice > 0.0 && discountPrice < price
}
