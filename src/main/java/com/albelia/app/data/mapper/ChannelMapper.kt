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
 * Missing counts become 0, missing list-view flag becomes false, and missing action type becomes
 * "default", so callers need not handle null for these three.
 */
fun CategoryDto.toDomain(): Category = Category(
    id = id,
    name = name,
    image = image,
    sort_order = sort_order,
    channels_count = channels_count ?: 0,
    force_list_view = force_list_view ?: false,
    list_item_height = list_item_height,
    list_item_font_size = list_item_font_size,
    action_type = action_type ?: "default"
)

/**
 * The free flag is true only when the raw string is exactly "0". Null or any other value gives
 * false. Missing category lists become empty lists.
 */
fun ChannelDto.toDomain(): Channel = Channel(
    id = id,
    title = title,
    logo = logo,
    category_id = category_id,
    category_name = category_name,
    category_ids = category_ids ?: emptyList(),
    category_names = category_names ?: emptyList(),
    event_id = event_id,
    free = free == "0",
    has_source = has_source ?: false
)

fun SliderDto.toDomain(): Slider = Slider(
    id = id,
    title = title,
    image = image,
    category_id = category_id,
    channel_id = channel_id,
    url = url,
    type = type,
    target_type = target_type,
    target_value = target_value
)

/**
 * As with categories, a missing action type falls back to "default".
 */
fun FeaturedDto.toDomain(): Featured = Featured(
    id = id,
    title = title,
    image = image,
    channel_id = channel_id,
    category_id = category_id,
    url = url,
    is_highlighted = is_highlighted,
    badge_text = badge_text,
    action_type = action_type ?: "default"
)
