/*
 * Implements DownloadTaskDao with Room on downloads: observeAll returns a Flow that Room reruns
 * after each write to the table, getAll and getById read once, and every write runs in a
 * transaction through a callable that binds its arguments into the insert adapter or one of the
 * shared statements declared here. Each statement is built once per DAO and reused.
 */
package app.download

import androidx.room.CoroutinesRoom
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import com.albelia.app.data.download.DownloadDatabase_Impl
import app.cache.LocalMediaStatusCall
import app.cache.RoomCallable
import java.util.concurrent.Callable
import kotlinx.coroutines.flow.Flow

/**
 * Room's DAO for the `downloads` table, written by hand in the generated style; the committed
 * callables ([DownloadQueryCallable], [DownloadStatusUpdater], [UpdateStatusCallable]) and
 * [DownloadInsertionAdapter] do the reading and writing.
 */
class DownloadDaoImpl(_db: DownloadDatabase_Impl) : DownloadTaskDao {
    /**
     * Declared first because statement() reads it while the fields below are initialised; placed
     * after them, it would still be null when they are built.
     */
    @JvmField val database: RoomDatabase = _db

    @JvmField val __fileTypeConverter = RoomTypeConverters

    @JvmField val insertAdapter = DownloadInsertionAdapter(this, _db)

    /** status, progress, downloadedBytes, totalBytes by downloadId ([DownloadStatusUpdater]). */
    @JvmField val preparedStmtOfUpdateStatus = statement("UPDATE downloads SET status = ?, progress = ?, downloadedBytes = ?, totalBytes = ? WHERE downloadId = ?")

    /** status, downloadedBytes, totalBytes by downloadId ([UpdateStatusCallable]). */
    @JvmField val __preparedStmtOfUpdateStatus = statement("UPDATE downloads SET status = ?, downloadedBytes = ?, totalBytes = ? WHERE downloadId = ?")

    @JvmField val errorUpdateStatement = statement("UPDATE downloads SET status = ?, errorMessage = ? WHERE downloadId = ?")

    @JvmField val statusUpdateStatement = statement("UPDATE downloads SET status = ? WHERE downloadId = ?")

    @JvmField val deleteStatement = statement("DELETE FROM downloads WHERE downloadId = ?")

    /**
     * Each call makes a SharedSQLiteStatement returning the given SQL; Room compiles it on first
     * use and reuses that compiled statement while it is free.
     */
    private fun statement(sql: String) = object : SharedSQLiteStatement(database) {
        override fun createQuery(): String = sql
    }

    override fun observeAll(): Flow<List<DownloadTask>> {
        // Same SQL as getAll, but kind 0 feeds the Flow, which Room reruns on every change to
        // downloads, while getAll's kind 2 runs once.
        val query = RoomSQLiteQuery.acquire("SELECT * FROM downloads ORDER BY timestamp DESC", 0)
        @Suppress("UNCHECKED_CAST")
        return CoroutinesRoom.createFlow(database, false, arrayOf("downloads"), DownloadQueryCallable(this, query, 0) as Callable<List<DownloadTask>>)
    }

    override suspend fun getAll(): List<DownloadTask> {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM downloads ORDER BY timestamp DESC", 0)
        @Suppress("UNCHECKED_CAST")
        return CoroutinesRoom.execute(database, false, DownloadQueryCallable(this, query, 2) as Callable<List<DownloadTask>>)
    }

    override suspend fun getById(downloadId: String): DownloadTask? {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM downloads WHERE downloadId = ?", 1)
        // One placeholder, the downloadId; the DownloadTask? result type leaves room for an
        // unknown id.
        query.bindString(1, downloadId)
        @Suppress("UNCHECKED_CAST")
        return CoroutinesRoom.execute(database, false, DownloadQueryCallable(this, query, 1) as Callable<DownloadTask?>)
    }

    override suspend fun insert(task: DownloadTask) {
        // In a transaction, whose end tells Room's invalidation tracker, so an open list shows the record.
        CoroutinesRoom.execute(database, true, RoomCallable(this, task, 14))
    }

    override suspend fun updateProgress(downloadId: String, status: DownloadStatus, progress: Int, downloadedBytes: Long, totalBytes: Long) {
        // Arguments follow the placeholders of preparedStmtOfUpdateStatus, downloadId last.
        CoroutinesRoom.execute(database, true, DownloadStatusUpdater(this, status, progress, downloadedBytes, totalBytes, downloadId))
    }

    override suspend fun updateStatus(downloadId: String, status: DownloadStatus, downloadedBytes: Long, totalBytes: Long) {
        // Unlike updateProgress, this path leaves the progress column as it is.
        CoroutinesRoom.execute(database, true, UpdateStatusCallable(this, status, downloadedBytes, totalBytes, downloadId))
    }

    override suspend fun setStatus(downloadId: String, status: DownloadStatus) {
        // setStatus and setError build the same LocalMediaStatusCall, differing only in the second
        // argument: a DownloadStatus here, a String? there.
        CoroutinesRoom.execute(database, true, LocalMediaStatusCall(this, status, downloadId))
    }

    override suspend fun setError(downloadId: String, errorMessage: String?) {
        CoroutinesRoom.execute(database, true, LocalMediaStatusCall(this, errorMessage, downloadId))
    }

    override suspend fun delete(downloadId: String) {
        CoroutinesRoom.execute(database, true, RoomCallable(this, downloadId, 13))
    }
}
