/*
 * Maps a pricing-plan transfer object to its domain model.
 */
package com.albelia.app.data.mapper

import app.catalog.PricingPlan
import com.albelia.app.data.dto.PricingPlanDto

/**
 * Every field is copied unchanged, and no defaults are applied.
 */
fun PricingPlanDto.toDomain() = PricingPlan(
    id = id,
    name = name,
    description = description,
    price = price,
    discountPrice = discountPrice,
    type = type,
    durationDays = durationDays,
    aiCredits = aiCredits,
    trialTargeting = trialTargeting,
    isEnabled = isEnabled,
    sortOrder = sortOrder
)
