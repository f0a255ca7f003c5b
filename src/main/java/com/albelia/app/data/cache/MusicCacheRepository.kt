package com.albelia.app.data.cache

import app.cache.ApiCacheDao
import app.cache.PurgeExpiredCacheJob
import app.cache.StreamCacheEntry
import app.cache.WriteStreamCacheJob
import com.google.gson.Gson
import musicdb.StreamCacheDao

/**
 * The music cache in the music database: stream URLs resolved for songs (stream_cache) and API
 * answers (api_cache), written, deleted and purged by the cache jobs in app.cache. The jobs reach
 * the stream-URL DAO as [apiCacheDao] and the API-answer DAO as [cacheDao], as the committed Room
 * code pairs them (its ApiCacheDaoImpl writes StreamCacheEntry rows).
 */
class MusicCacheRepository(val apiCacheDao: StreamCacheDao, val cacheDao: ApiCacheDao, private val gson: Gson) {

    /** The stream URL cached for the song, while its TTL lasts. */
    suspend fun cachedStream(videoId: String): StreamCacheEntry? =
        apiCacheDao.getStreamCache(videoId)?.takeIf { System.currentTimeMillis() < it.cachedAt + it.ttlMs }

    suspend fun writeStreamCache(videoId: String, streamUrl: String, quality: String) = WriteStreamCacheJob(this, videoId, streamUrl, quality).run()
    suspend fun purgeExpired() = PurgeExpiredCacheJob(this).run()

    companion object {
        fun buildKey(videoId: String, apiName: String) = "$videoId:$apiName"
    }
}
