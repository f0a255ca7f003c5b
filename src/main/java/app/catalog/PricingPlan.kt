/*
 * Immutable pricing plan whose derived getters weigh discountPrice against price.
 */
package app.catalog

data class PricingPlan(
    val id: Long,
    val name: String,
    val description: String?,
    val price: Double,
    val discountPrice: Double?,
    val type: String,
    val durationDays: Int,
    val aiCredits: Int,
    val trialTargeting: String,
    val isEnabled: Boolean,
    val sortOrder: Int
) {
    /**
     * Uses discountPrice whenever it is positive, even when it is above price; null or 0.0 falls
     * back to price.
     */
    val effectivePrice: Double
        get() = if (discountPrice != null && discountPrice > 0.0) discountPrice else price

    /**
     * Also requires the discount to be below price, so a discount of 12.0 on a price of 10.0 gives
     * false.
     */
    val hasDiscount: Boolean
        get() = discountPrice != null && discountPrice > 0.0 && discountPrice < price
}
