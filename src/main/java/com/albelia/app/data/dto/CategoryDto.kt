package com.albelia.app.data.dto

/**
 * A live TV category as the backend sends it; property names are the JSON keys.
 */
data class CategoryDto(
    val id: Int,
    val name: String,
    val image: String?,
    val sort_order: Int = 0,
    val channels_count: Int? = null,
    val force_list_view: Boolean? = null,
    val list_item_height: Int? = null,
    val list_item_font_size: Int? = null,
    val action_type: String? = null,
)
