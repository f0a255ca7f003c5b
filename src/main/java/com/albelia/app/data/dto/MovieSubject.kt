package com.albelia.app.data.dto

import com.google.gson.annotations.SerializedName

/** A poster or still of a subject. */
data class MovieCover(
    @SerializedName("url") val url: String? = null,
    @SerializedName("width") val width: Int? = null,
    @SerializedName("height") val height: Int? = null
)

/**
 * One title of the upstream movie API (movie, series, short drama or, in an episode list, one
 * episode with its se/ep numbers and resource link).
 */
data class MovieSubject(
    @SerializedName("subjectId") val subjectId: String? = null,
    @SerializedName("subjectType") val subjectType: Int? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("description") val description: String? = null,
    @SerializedName("releaseDate") val releaseDate: String? = null,
    @SerializedName("genre") val genre: String? = null,
    @SerializedName("countryName") val countryName: String? = null,
    @SerializedName("imdbRatingValue") val imdbRatingValue: String? = null,
    @SerializedName("cover") val cover: MovieCover? = null,
    @SerializedName("se") val se: Int? = null,
    @SerializedName("ep") val ep: Int? = null,
    @SerializedName("resolution") val resolution: Int? = null,
    @SerializedName("resourceLink") val resourceLink: String? = null,
    @SerializedName("source") val source: String? = null
)
