/*
 * Declares the suspend calls for cached statuses. Rows are read and deleted per instance, inserted
 * as a list and aged out by a cutoffTime, and getLastCachedAt may return null.
 */
package cache

/** The `status_cache` table of the status database; Room's code for it is [app.data.cache.PlaylistTrackDao]. */
interface StatusCacheDao {
    suspend fun getStatusesByInstance(instance: String): List<StatusCacheEntity>
    suspend fun deleteByInstance(instance: String)
    suspend fun insertStatuses(statuses: List<StatusCacheEntity>)
    suspend fun deleteExpiredCache(cutoffTime: Long)
    suspend fun getLastCachedAt(instance: String): Long?
}
