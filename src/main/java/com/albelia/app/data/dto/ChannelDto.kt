package com.albelia.app.data.dto

/**
 * A channel as the backend sends it; `free` is the raw flag string ("0" means free).
 */
data class ChannelDto(
    val id: Int,
    val title: String,
    val logo: String?,
    val category_id: Int?,
    val category_name: String?,
    val category_ids: List<Any>? = null,
    val category_names: List<Any>? = null,
    val event_id: String? = null,
    val free: String? = null,
    val has_source: Boolean? = null,
)
