package com.albelia.app.data.dto

/** One episode of a series or short drama at one resolution, with its stream link. */
data class SeriesEpisode(
    val se: Int = 0,
    val ep: Int = 0,
    val resolution: Int = 0,
    val resourceLink: String? = null,
    val title: String? = null,
    val source: String? = null,
)
