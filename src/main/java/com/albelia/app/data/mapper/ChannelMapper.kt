/*
 * Converts catalog transfer objects for categories, channels, sliders and featured items into
 * domain models, copying fields across and filling defaults where a value may be null.
 */
package com.albelia.app.data.mapper

import app.catalog.Category
import app.catalog.Channel
import app.catalog.Featured
import app.catalog.Slider
import com.albelia.app.data.dto.CategoryDto
import com.albelia.app.data.dto.ChannelDto
import com.albelia.app.data.dto.FeaturedDto
import com.albelia.app.data.dto.SliderDto

/**
 * A missing channel count, list-view flag or action type becomes 0, false or "default".
 */
fun CategoryDto.toDomain(): Category = Category(
    id = id,
    name = name,
    image = image,
    sortOrder = sort_order,
    channelsCount = channels_count ?: 0,
    forceListView = force_list_view ?: false,
    listItemHeight = list_item_height,
    listItemFontSize = list_item_font_size,
    actionType = action_type ?: "default"
)

/**
 * Null category id and name lists become empty lists, and a missing source flag reads as false.
 */
fun ChannelDto.toDomain(): Channel = Channel(
    id = id,
    title = title,
    logo = logo,
    categoryId = category_id,
    categoryName = category_name,
    categoryIds = category_ids ?: emptyList(),
    categoryNames = category_names ?: emptyList(),
    eventId = event_id,
    isFree = free == "0",
    hasSource = has_source ?: false
)

/**
 * Copies every field unchanged.
 */
fun SliderDto.toDomain(): Slider = Slider(
    id = id,
    title = title,
    image = image,
    categoryId = category_id,
    channelId = channel_id,
    url = url,
    type = type,
    targetType = target_type,
    targetValue = target_value
)

/**
 * A null action type falls back to "default", as it does for categories.
 */
fun FeaturedDto.toDomain(): Featured = Featured(
    id = id,
    title = title,
    image = image,
    channelId = channel_id,
    categoryId = category_id,
    url = url,
    isHighlighted = is_highlighted,
    badgeText = badge_text,
    actionType = action_type ?: "default"
)
