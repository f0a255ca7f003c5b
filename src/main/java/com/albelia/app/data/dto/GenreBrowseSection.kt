/*
 * Holds one section of a genre browse page: a type, a title and its MusicData items.
 */
package com.albelia.app.data.dto

import com.google.gson.annotations.SerializedName

data class GenreBrowseSection(
    @SerializedName("type")  val type: String,
    @SerializedName("title") val title: String,
    @SerializedName("items") val items: List<MusicData> = emptyList(),
)
