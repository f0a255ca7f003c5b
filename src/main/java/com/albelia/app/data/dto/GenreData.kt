/*
 * Describes one genre by title, with optional params, browseId and color fields, each kept as a
 * raw string.
 */
package com.albelia.app.data.dto

import com.google.gson.annotations.SerializedName

data class GenreData(
    @SerializedName("title")    val title: String,
    @SerializedName("params")   val params: String? = null,
    @SerializedName("browseId") val browseId: String? = null,
    @SerializedName("color")    val color: String? = null,
)
