/*
 * Holds one home slider entry as Gson decodes it, with fields named as in the backend JSON.
 */
package com.albelia.app.data.dto

data class SliderDto(
    val id: Int,
    val title: String?,
    val image: String,
    val category_id: Int?,
    val channel_id: Int?,
    val url: String?,
    val type: String?,
    val target_type: String?,
    val target_value: String?,
)
