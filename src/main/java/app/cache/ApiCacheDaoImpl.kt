/*
 * Holds a song's resolved stream URL in stream_cache through Room: each method wraps its argument
 * in a RoomCallable or LongParamCallable chosen by number and hands it to CoroutinesRoom.execute,
 * whose second argument asks for a transaction, true for the three writes and false for the single
 * read.
 */
package app.cache

import androidx.room.CoroutinesRoom
import androidx.room.RoomSQLiteQuery
import com.albelia.app.data.cache.MusicDatabase_Impl
import musicdb.StreamCacheDao

/** Room's DAO for the cached stream URLs (stream_cache), written in the generated style; [RoomCallable] and [LongParamCallable] run its statements. */
class ApiCacheDaoImpl(@JvmField val database: MusicDatabase_Impl) : StreamCacheDao {
    @JvmField val insertAdapter = MultiEntityInsertAdapter(database, 6)

    @JvmField val deleteStatement = MultiEntityDeleteUpdateStatement(database, 9)

    @JvmField val longArgStatement = MultiEntityDeleteUpdateStatement(database, 10)

    override suspend fun putStreamCache(entry: StreamCacheEntry) {
        CoroutinesRoom.execute(database, true, RoomCallable(this, entry, 10))
    }

    override suspend fun getStreamCache(videoId: String): StreamCacheEntry? {
        // One placeholder, bound to videoId; the nullable cast lets the callable report a missing
        // row as null.
        val query = RoomSQLiteQuery.acquire("SELECT * FROM stream_cache WHERE videoId = ?", 1)
        query.bindString(1, videoId)
        return CoroutinesRoom.execute(database, false, RoomCallable(this, query, 12)) as StreamCacheEntry?
    }

    override suspend fun delete(videoId: String) {
        CoroutinesRoom.execute(database, true, RoomCallable(this, videoId, 11))
    }

    override suspend fun deleteExpired(cutoff: Long) {
        CoroutinesRoom.execute(database, true, LongParamCallable(this, cutoff, 1))
    }
}
