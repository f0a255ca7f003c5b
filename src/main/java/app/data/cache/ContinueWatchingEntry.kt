/*
 * Room row for the continue_watching table. Because subjectId is the primary key there is one row
 * per subject, holding the last season, episode and playback position in milliseconds plus savedAt
 * and updatedAt times.
 */
package app.data.cache

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "continue_watching")
data class ContinueWatchingEntry(
    @PrimaryKey @JvmField val subjectId: String,
    @JvmField val title: String,
    @JvmField val coverUrl: String,
    @JvmField val genre: String?,
    @JvmField val subjectType: Int,
    @JvmField val lastSeason: Int,
    @JvmField val lastEpisode: Int,
    @JvmField val lastEpisodeTitle: String?,
    @JvmField val lastPositionMs: Long,
    @JvmField val durationMs: Long,
    @JvmField val lastResolution: Int,
    @JvmField val totalEpisodes: Int,
    @JvmField val savedAt: Long,
    @JvmField val updatedAt: Long,
)
