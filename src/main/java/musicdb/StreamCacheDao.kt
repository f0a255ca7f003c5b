/*
 * Declares suspend reads, writes and deletes of cached stream entries keyed by videoId.
 */
package musicdb

import app.cache.StreamCacheEntry

/** The cached stream URLs (table stream_cache), one per videoId. */
interface StreamCacheDao {
    suspend fun putStreamCache(entry: StreamCacheEntry)
    /**
     * Returns null when nothing is cached for videoId.
     */
    suspend fun getStreamCache(videoId: String): StreamCacheEntry?
    suspend fun delete(videoId: String)
    /** Removes the rows cached before [cutoff]. */
    suspend fun deleteExpired(cutoff: Long)
}
