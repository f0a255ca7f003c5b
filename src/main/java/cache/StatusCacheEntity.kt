package cache

import androidx.room.Entity
import androidx.room.PrimaryKey

/** One cached status file of one app (`instance`), as the last scan found it. */
@Entity(tableName = "status_cache")
data class StatusCacheEntity(
    @PrimaryKey @JvmField val id: String,
    @JvmField val uri: String,
    @JvmField val name: String,
    @JvmField val size: Long,
    @JvmField val type: String,
    @JvmField val lastModified: Long,
    @JvmField val thumbnailUri: String?,
    @JvmField val instance: String,
    @JvmField val cachedAt: Long,
)
