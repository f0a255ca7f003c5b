package com.albelia.app.data.dto

/** Where a title was left: its episode, position and resolution, saved to continue watching. */
data class ContinueWatchingItem(
    val subjectId: String,
    val title: String,
    val coverUrl: String?,
    val episodeTitle: String,
    val episodeSe: Int,
    val episodeEp: Int,
    val progressMs: Long,
    val durationMs: Long,
    val resolution: Int,
)
