package app.data.cache

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One row per subject because subjectId is the primary key; lastSeason and lastEpisode record
 * where playback stopped.
 */
@Entity(tableName = "continue_watching")
data class ContinueWatchingEntry(
    @PrimaryKey val subjectId: String,
    val title: String,
    val coverUrl: String,
    val genre: String?,
    val subjectType: Int,
    val lastSeason: Int,
    val lastEpisode: Int,
    val lastEpisodeTitle: String?,
    val lastPositionMs: Long,
    val durationMs: Long,
    val lastResolution: Int,
    val totalEpisodes: Int,
    val savedAt: Long,
    val updatedAt: Long,
)
