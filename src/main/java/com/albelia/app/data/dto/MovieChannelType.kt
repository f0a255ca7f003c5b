/*
 * Describes movie browsing: channel types with their filter dimensions and values, and the two
 * page shapes that results come back in. A dimension lists its values under filterValsV2. A toggle
 * channel nests child channel types, which may nest again. MoviePagedSubjects pages by a hasMore
 * flag, and MovieTopPage pages by a total page count.
 */
package com.albelia.app.data.dto

import com.google.gson.annotations.SerializedName

/**
 * One selectable value of a dimension, keyed by a string id.
 */
data class MovieFilterValue(
    @SerializedName("id") val id: String? = null,
    @SerializedName("name") val name: String? = null
)

/** One filter dimension of a channel (genre, country, year, sort, ...) and its values. */
data class MovieFilterDimension(
    @SerializedName("filterType") val filterType: String? = null,
    @SerializedName("filterName") val filterName: String? = null,
    @SerializedName("filterValsV2") val filterValsV2: List<MovieFilterValue>? = null
)

/** A browse channel (Movie, TV, Anime, ...); a toggle channel merges its children's results. */
data class MovieChannelType(
    @SerializedName("channelId") val channelId: Int = 0,
    @SerializedName("typeName") val typeName: String? = null,
    @SerializedName("classification") val classification: String? = null,
    @SerializedName("isToggle") val isToggle: Boolean = false,
    @SerializedName("children") val children: List<MovieChannelType> = emptyList(),
    @SerializedName("items") val items: List<MovieFilterDimension>? = null
)

/** A page of filtered subjects. */
data class MoviePagedSubjects(
    val items: List<MovieSubject>,
    val hasMore: Boolean,
    val page: Int
)

/** A page of a genre's top list. */
data class MovieTopPage(
    val items: List<MovieSubject>,
    val page: Int,
    val totalPages: Int
)
