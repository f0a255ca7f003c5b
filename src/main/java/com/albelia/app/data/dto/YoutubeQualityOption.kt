package com.albelia.app.data.dto

/**
 * One format a YouTube video can be fetched in: a video quality ("720p") or audio ("audio"), with
 * its stream URL and container format; audioUrl is the audio to mux with a video-only stream.
 */
data class YoutubeQualityOption(
    val quality: String,
    val url: String,
    val format: String,
    val height: Int? = null,
    val isAudioOnly: Boolean = false,
    val audioUrl: String? = null,
)
