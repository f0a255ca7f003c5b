package app.data.cache

import androidx.room.CoroutinesRoom
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.sqlite.db.SupportSQLiteStatement
import app.download.runShared
import cache.StatusCacheDao
import cache.StatusCacheEntity
import com.albelia.app.data.local.StatusDatabase_Impl
import java.util.concurrent.Callable

/**
 * Room's DAO for the `status_cache` table, written by hand in the generated style; the committed
 * [StatusQueryCallable] reads the rows.
 */
class PlaylistTrackDao(_db: StatusDatabase_Impl) : StatusCacheDao {
    @JvmField val database: RoomDatabase = _db

    @JvmField val insertAdapter = object : EntityInsertionAdapter<StatusCacheEntity>(_db) {
        override fun createQuery(): String =
            "INSERT OR REPLACE INTO `status_cache` (`id`,`uri`,`name`,`size`,`type`,`lastModified`,`thumbnailUri`,`instance`,`cachedAt`) VALUES (?,?,?,?,?,?,?,?,?)"

        override fun bind(statement: SupportSQLiteStatement, entity: StatusCacheEntity) {
            statement.bindString(1, entity.id)
            statement.bindString(2, entity.uri)
            statement.bindString(3, entity.name)
            statement.bindLong(4, entity.size)
            statement.bindString(5, entity.type)
            statement.bindLong(6, entity.lastModified)
            entity.thumbnailUri?.let { statement.bindString(7, it) } ?: statement.bindNull(7)
            statement.bindString(8, entity.instance)
            statement.bindLong(9, entity.cachedAt)
        }
    }

    @JvmField val deleteStatement = statement("DELETE FROM status_cache WHERE instance = ?")

    @JvmField val longArgStatement = statement("DELETE FROM status_cache WHERE cachedAt < ?")

    private fun statement(sql: String) = object : SharedSQLiteStatement(database) {
        override fun createQuery(): String = sql
    }

    override suspend fun getStatusesByInstance(instance: String): List<StatusCacheEntity> {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM status_cache WHERE instance = ? ORDER BY lastModified DESC", 1)
        query.bindString(1, instance)
        @Suppress("UNCHECKED_CAST")
        return CoroutinesRoom.execute(database, false, StatusQueryCallable(this, query, 0) as Callable<List<StatusCacheEntity>>)
    }

    override suspend fun getLastCachedAt(instance: String): Long? {
        val query = RoomSQLiteQuery.acquire("SELECT MAX(cachedAt) FROM status_cache WHERE instance = ?", 1)
        query.bindString(1, instance)
        @Suppress("UNCHECKED_CAST")
        return CoroutinesRoom.execute(database, false, StatusQueryCallable(this, query, 1) as Callable<Long?>)
    }

    override suspend fun insertStatuses(statuses: List<StatusCacheEntity>) {
        CoroutinesRoom.execute(database, true, Callable {
            database.beginTransaction()
            try {
                insertAdapter.insert(statuses)
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        })
    }

    override suspend fun deleteByInstance(instance: String) = database.runShared(deleteStatement) { it.bindString(1, instance) }

    override suspend fun deleteExpiredCache(cutoffTime: Long) = database.runShared(longArgStatement) { it.bindLong(1, cutoffTime) }
}
