/*
 * Removes the cached entry for one video id by calling deleteCache on the repository's cacheDao.
 */
package app.cache

import com.albelia.app.data.cache.MusicCacheRepository

class DeleteStreamCacheJob(private val repository: MusicCacheRepository, private val videoId: String) {
    suspend fun run() {
        repository.cacheDao.deleteCache(videoId)
    }
}
