/*
 * Removes stale rows from both caches in one pass and logs the outcome without rethrowing.
 */
package app.cache

import android.util.Log
import com.albelia.app.data.cache.MusicCacheRepository

class PurgeExpiredCacheJob(private val repository: MusicCacheRepository) {
    suspend fun run() {
        try {
            val now = System.currentTimeMillis()
            // The cutoff is six hours before now, that is 6 × 60 × 60 × 1000 = 21,600,000 ms.
            repository.apiCacheDao.deleteExpired(now - 6 * 60 * 60 * 1000L)
            // Receives the current time itself rather than a shifted cutoff.
            repository.cacheDao.deleteExpiredAudioCache(now)
            Log.d("MusicCache", "Cache purge complete")
        } catch (e: Exception) {
            Log.w("MusicCache", "Cache purge failed", e)
        }
    }
}
