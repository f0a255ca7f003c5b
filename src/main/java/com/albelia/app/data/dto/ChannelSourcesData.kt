package com.albelia.app.data.dto

/** A channel's stream sources, in the order the backend prefers them. */
data class ChannelSourcesData(
    val channel_id: Int,
    val title: String?,
    val sources: List<SourceDto>,
)
