/*
 * Saves a stream URL and its quality for one video, stamped with the current time and a fixed
 * lifetime, and logs the result without rethrowing.
 */
package app.cache

import android.util.Log
import com.albelia.app.data.cache.MusicCacheRepository

class WriteStreamCacheJob(
    private val repository: MusicCacheRepository,
    private val videoId: String,
    private val streamUrl: String,
    private val quality: String
) {
    suspend fun run() {
        try {
            // The lifetime is always 21,600,000 ms (six hours), whatever the caller passes in.
            repository.apiCacheDao.putStreamCache(
                StreamCacheEntry(
                    videoId,
                    System.currentTimeMillis(),
                    6 * 60 * 60 * 1000L,
                    streamUrl,
                    quality
                )
            )
            Log.d("MusicCache", "Stream cached: $videoId")
        } catch (e: Exception) {
            // Write errors end here as a warning log and are not propagated.
            Log.w("MusicCache", "Stream cache write failed", e)
        }
    }
}
