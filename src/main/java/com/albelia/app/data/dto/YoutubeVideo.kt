package com.albelia.app.data.dto

/**
 * One YouTube video as the feeds, search, channel pages and playlists list it. views, uploadedDate
 * and duration are display text; viewCountNumeric and publishedAtMs use -1 for unknown.
 */
data class YoutubeVideo(
    val id: String,
    val title: String,
    val thumbnailUrl: String? = null,
    val channel: YoutubeChannel? = null,
    val views: String? = null,
    val uploadedDate: String? = null,
    val duration: String? = null,
    val viewCountNumeric: Long = -1L,
    val publishedAtMs: Long = -1L,
)
