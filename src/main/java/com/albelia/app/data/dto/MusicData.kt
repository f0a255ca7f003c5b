package com.albelia.app.data.dto

/** A song or music video as the music screens list it. */
data class MusicData(
    val videoId: String? = null,
    val title: String = "",
    val artist: String? = null,
    val thumbnailUrl: String? = null,
    val streamUrl: String? = null,
)
