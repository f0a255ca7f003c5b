/*
 * Turns live-event and payment-method transfer objects into domain models by copying their fields
 * across.
 */
package com.albelia.app.data.mapper

import app.catalog.LiveEvent
import app.catalog.PaymentMethod
import com.albelia.app.data.dto.LiveEventDto
import com.albelia.app.data.dto.PaymentMethodDto

/**
 * A null source count becomes 0, and all other fields pass through unchanged.
 */
fun LiveEventDto.toDomain(): LiveEvent = LiveEvent(
    id = id,
    title = title,
    team1 = team1,
    team2 = team2,
    league = league,
    startTime = start_time,
    status = status,
    sourcesCount = event_sources_count ?: 0,
    channelId = channel_id
)

/**
 * Copies every field as given, with no defaults.
 */
fun PaymentMethodDto.toDomain(): PaymentMethod = PaymentMethod(
    id = id,
    name = name,
    provider = provider,
    instructions = instructions,
    phone = phone,
    autoGatewayContext = autoGatewayContext
)
