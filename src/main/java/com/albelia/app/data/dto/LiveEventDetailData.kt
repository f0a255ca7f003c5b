package com.albelia.app.data.dto

/** One live event with the sources it can be watched on. */
data class LiveEventDetailData(
    val id: Int,
    val title: String,
    val team1: String?,
    val team2: String?,
    val league: String?,
    val start_time: String?,
    val status: Int,
    val channel_id: Int?,
    val sources: List<SourceDto> = emptyList(),
)
