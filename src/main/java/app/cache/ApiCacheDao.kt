/*
 * Contract for api_cache: store one answer, drop a song's answers, or drop the expired ones;
 * CacheDao implements it.
 */
package app.cache

/** The cached API answers (table api_cache). */
interface ApiCacheDao {
    suspend fun putApiCache(entry: ApiCacheEntry)
    /** Removes every answer cached for the song (its videoId is the rows' type). */
    suspend fun deleteCache(videoId: String)
    /** Removes the answers whose own TTL ended before [now]. */
    suspend fun deleteExpiredAudioCache(now: Long)
}
