package app.data.cache

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A saved short drama (a saved_shorts row) with the episode and position it was left at. */
@Entity(tableName = "saved_shorts")
data class Album(
    @PrimaryKey val subjectId: String,
    val title: String,
    val coverUrl: String,
    val genre: String?,
    val totalEpisodes: Int,
    val lastEpisode: Int,
    val lastPositionMs: Long,
    val selectedResolution: Int,
    val savedAt: Long,
    val updatedAt: Long,
)
