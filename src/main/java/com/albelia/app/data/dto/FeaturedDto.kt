/*
 * Holds one featured entry: an id and title, plus an optional image, link, channel and category.
 */
package com.albelia.app.data.dto

data class FeaturedDto(
    val id: Int,
    val title: String,
    val image: String?,
    val channel_id: Int?,
    val category_id: Int?,
    val url: String?,
    val is_highlighted: Boolean = false,
    val badge_text: String? = null,
    val action_type: String? = null,
)
