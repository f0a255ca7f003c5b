/*
 * A live event as listed, with only a count of its sources; LiveEventDetailData carries the
 * sources themselves.
 */
package com.albelia.app.data.dto

data class LiveEventDto(
    val id: Int,
    val title: String,
    val team1: String?,
    val team2: String?,
    val league: String?,
    val start_time: String?,
    val status: Int,
    val event_sources_count: Int? = null,
    val channel_id: Int?,
)
