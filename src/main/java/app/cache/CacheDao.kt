/*
 * Writes the api_cache table through Room: every method is a write, so each runs through
 * CoroutinesRoom.execute inside a transaction, its argument carried by a RoomCallable or
 * LongParamCallable chosen by number to the insert adapter or one of the two statements held here.
 */
package app.cache

import androidx.room.CoroutinesRoom
import com.albelia.app.data.cache.MusicDatabase_Impl

/** Room's DAO for the cached API answers (api_cache), written in the generated style; [RoomCallable] and [LongParamCallable] run its statements. */
class CacheDao(@JvmField val database: MusicDatabase_Impl) : ApiCacheDao {
    @JvmField val insertAdapter = MultiEntityInsertAdapter(database, 0)

    /** By the rows' type, which holds the song's videoId. */
    @JvmField val deleteStatement = MultiEntityDeleteUpdateStatement(database, 1)

    @JvmField val longArgStatement = MultiEntityDeleteUpdateStatement(database, 2)

    override suspend fun putApiCache(entry: ApiCacheEntry) {
        CoroutinesRoom.execute(database, true, RoomCallable(this, entry, 0))
    }

    override suspend fun deleteCache(videoId: String) {
        CoroutinesRoom.execute(database, true, RoomCallable(this, videoId, 1))
    }

    override suspend fun deleteExpiredAudioCache(now: Long) {
        CoroutinesRoom.execute(database, true, LongParamCallable(this, now, 0))
    }
}
