package cache

import androidx.room.Entity
import androidx.room.PrimaryKey

/** One cached status file of one app (`instance`), as the last scan found it. */
@Entity(tableName = "status_cache")
data class StatusCacheEntity(
    @PrimaryKey val id: String,
    val uri: String,
    val name: String,
    val size: Long,
    val type: String,
    val lastModified: Long,
    val thumbnailUri: String?,
    val instance: String,
    val cachedAt: Long,
)
