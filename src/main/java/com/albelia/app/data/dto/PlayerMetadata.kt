package com.albelia.app.data.dto

/** What the player shows beside a stream: the channel, what is on, and the tracks offered. */
data class PlayerMetadata(
    val channel_id: Int,
    val source_id: Int,
    val title: String,
    val description: String? = null,
    val now_playing: String? = null,
    val qualities: List<QualityOption> = emptyList(),
    val audioTracks: List<AudioTrack> = emptyList(),
    val subtitles: List<Subtitle> = emptyList(),
)
