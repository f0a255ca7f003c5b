/*
 * Holds one image reference, where only url is required and the other fields default to null.
 */
package com.albelia.app.data.dto

data class AiImageDto(
    val url: String,
    val title: String? = null,
    val thumbnail: String? = null,
    val source: String? = null,
)
