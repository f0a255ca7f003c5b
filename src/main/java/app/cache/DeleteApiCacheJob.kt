/*
 * Deletes the row stored under the given key through the repository's apiCacheDao.
 */
package app.cache

import com.albelia.app.data.cache.MusicCacheRepository

class DeleteApiCacheJob(private val repository: MusicCacheRepository, private val key: String) {
    suspend fun run() {
        repository.apiCacheDao.delete(key)
    }
}
