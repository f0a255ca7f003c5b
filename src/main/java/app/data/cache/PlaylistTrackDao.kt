/*
 * Caches statuses per instance in status_cache through Room: getStatusesByInstance lists one
 * instance's rows by lastModified, newest first, getLastCachedAt returns its latest cachedAt, and
 * the three writes run inside transactions. Reads go through StatusQueryCallable by kind number,
 * writes through RoomCallable or LongParamCallable, which reach the adapter and statements held
 * here.
 */
package app.data.cache

import androidx.room.CoroutinesRoom
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import app.cache.LongParamCallable
import app.cache.MultiEntityDeleteUpdateStatement
import app.cache.MultiEntityInsertAdapter
import app.cache.RoomCallable
import cache.StatusCacheDao
import cache.StatusCacheEntity
import com.albelia.app.data.local.StatusDatabase_Impl
import java.util.concurrent.Callable

/**
 * Room's DAO for the `status_cache` table, written by hand in the generated style; the committed
 * [StatusQueryCallable] reads the rows and the committed callables and statements of app.cache write them.
 */
class PlaylistTrackDao(_db: StatusDatabase_Impl) : StatusCacheDao {
    /**
     * Typed as RoomDatabase for CoroutinesRoom; the adapter and statements take _db itself.
     */
    @JvmField val database: RoomDatabase = _db

    @JvmField val insertAdapter = MultiEntityInsertAdapter(_db, 9)

    @JvmField val deleteStatement = MultiEntityDeleteUpdateStatement(_db, 22)

    @JvmField val longArgStatement = MultiEntityDeleteUpdateStatement(_db, 23)

    override suspend fun getStatusesByInstance(instance: String): List<StatusCacheEntity> {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM status_cache WHERE instance = ? ORDER BY lastModified DESC", 1)
        query.bindString(1, instance)
        @Suppress("UNCHECKED_CAST")
        return CoroutinesRoom.execute(database, false, StatusQueryCallable(this, query, 0) as Callable<List<StatusCacheEntity>>)
    }

    override suspend fun getLastCachedAt(instance: String): Long? {
        // MAX over no matching rows still returns one row, holding NULL, which the Long? result
        // leaves room for.
        val query = RoomSQLiteQuery.acquire("SELECT MAX(cachedAt) FROM status_cache WHERE instance = ?", 1)
        query.bindString(1, instance)
        @Suppress("UNCHECKED_CAST")
        return CoroutinesRoom.execute(database, false, StatusQueryCallable(this, query, 1) as Callable<Long?>)
    }

    override suspend fun insertStatuses(statuses: List<StatusCacheEntity>) {
        // The list is copied before the transaction runs, so changes the caller makes to its own
        // list afterwards cannot reach the insert.
        CoroutinesRoom.execute(database, true, RoomCallable(this, ArrayList(statuses), 19))
    }

    override suspend fun deleteByInstance(instance: String) {
        CoroutinesRoom.execute(database, true, RoomCallable(this, instance, 20))
    }

    override suspend fun deleteExpiredCache(cutoffTime: Long) {
        CoroutinesRoom.execute(database, true, LongParamCallable(this, cutoffTime, 2))
    }
}
