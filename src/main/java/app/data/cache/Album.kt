package app.data.cache

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A saved short drama (a saved_shorts row) with the episode and position it was left at. */
@Entity(tableName = "saved_shorts")
data class Album(
    @PrimaryKey @JvmField val subjectId: String,
    @JvmField val title: String,
    @JvmField val coverUrl: String,
    @JvmField val genre: String?,
    @JvmField val totalEpisodes: Int,
    @JvmField val lastEpisode: Int,
    @JvmField val lastPositionMs: Long,
    @JvmField val selectedResolution: Int,
    @JvmField val savedAt: Long,
    @JvmField val updatedAt: Long,
)
