/*
 * Stores one API response payload for a video under a key built from videoId and apiName. The
 * entry records the current time along with the caller's ttlMs.
 */
package app.cache

import android.util.Log
import com.albelia.app.data.cache.MusicCacheRepository

class WriteApiCacheJob(
    private val repository: MusicCacheRepository,
    private val videoId: String,
    private val apiName: String,
    private val responsePayload: String,
    private val ttlMs: Long
) {
    suspend fun run() {
        try {
            // The entry's fields are passed in this order: key, creation time in ms, ttlMs,
            // videoId and payload.
            repository.cacheDao.putApiCache(
                ApiCacheEntry(
                    MusicCacheRepository.buildKey(videoId, apiName),
                    System.currentTimeMillis(),
                    ttlMs,
                    videoId,
                    responsePayload
                )
            )
            Log.d("MusicCache", "API cached: ${MusicCacheRepository.buildKey(videoId, apiName)}")
        } catch (e: Exception) {
            Log.w("MusicCache", "API cache write failed", e)
        }
    }
}
