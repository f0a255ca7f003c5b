/*
 * Room data access for the continue_watching table. Writes use SQL statements prepared once in
 * init, while reads and writes run through CoroutinesRoom with helper callables that receive this
 * DAO. observeAll returns a Flow that re-queries whenever the table is invalidated, so writes made
 * here reach observers without further calls. Rows are keyed by subjectId, so each subject keeps a
 * single resume point.
 */
package app.data.cache

import androidx.room.CoroutinesRoom
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.sqlite.db.SupportSQLiteStatement
import app.cache.RoomCallable
import com.albelia.app.data.local.ContinueWatchingDatabase_Impl
import kotlinx.coroutines.flow.Flow

class ContinueWatchingDaoImpl(
    @JvmField val database: ContinueWatchingDatabase_Impl,
) : ContinueWatchingDao {
    /**
     * Writes a whole entry with INSERT OR REPLACE, so an entry whose subjectId already exists
     * replaces the old row, savedAt included.
     */
    @JvmField val __insertionAdapterOfContinueWatchingEntry: EntityInsertionAdapter<ContinueWatchingEntry>

    @JvmField val __preparedStmtOfClearAll: SharedSQLiteStatement

    private val __preparedStmtOfUpdatePosition: SharedSQLiteStatement

    private val __preparedStmtOfTouch: SharedSQLiteStatement

    @JvmField val __preparedStmtOfUpdateProgress: SharedSQLiteStatement

    @JvmField val __preparedStmtOfDelete: SharedSQLiteStatement

    init {
        this.__insertionAdapterOfContinueWatchingEntry = object :
            EntityInsertionAdapter<ContinueWatchingEntry>(database) {
            protected override fun createQuery(): String =
                "INSERT OR REPLACE INTO `continue_watching` (`subjectId`,`title`,`coverUrl`,`genre`,`subjectType`,`lastSeason`,`lastEpisode`,`lastEpisodeTitle`,`lastPositionMs`,`durationMs`,`lastResolution`,`totalEpisodes`,`savedAt`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

            // Placeholder indexes 1 to 14 follow the column list of the insert. Int fields are
            // widened with toLong, and the two nullable columns, genre and lastEpisodeTitle, bind
            // NULL instead of a string.
            protected override fun bind(statement: SupportSQLiteStatement, entity: ContinueWatchingEntry) {
                statement.bindString(1, entity.subjectId)
                statement.bindString(2, entity.title)
                statement.bindString(3, entity.coverUrl)
                val _tmpGenre: String? = entity.genre
                if (_tmpGenre == null) {
                    statement.bindNull(4)
                } else {
                    statement.bindString(4, _tmpGenre)
                }
                statement.bindLong(5, entity.subjectType.toLong())
                statement.bindLong(6, entity.lastSeason.toLong())
                statement.bindLong(7, entity.lastEpisode.toLong())
                val _tmpLastEpisodeTitle: String? = entity.lastEpisodeTitle
                if (_tmpLastEpisodeTitle == null) {
                    statement.bindNull(8)
                } else {
                    statement.bindString(8, _tmpLastEpisodeTitle)
                }
                statement.bindLong(9, entity.lastPositionMs)
                statement.bindLong(10, entity.durationMs)
                statement.bindLong(11, entity.lastResolution.toLong())
                statement.bindLong(12, entity.totalEpisodes.toLong())
                statement.bindLong(13, entity.savedAt)
                statement.bindLong(14, entity.updatedAt)
            }
        }
        // Has no WHERE clause, so it removes every row.
        this.__preparedStmtOfClearAll = object : SharedSQLiteStatement(database) {
            public override fun createQuery(): String = "DELETE FROM continue_watching"
        }
        this.__preparedStmtOfUpdatePosition = object : SharedSQLiteStatement(database) {
            public override fun createQuery(): String =
                "UPDATE continue_watching\n                   SET lastPositionMs = ?, durationMs = ?, updatedAt = ?\n                 WHERE subjectId = ? AND lastSeason = ? AND lastEpisode = ?"
        }
        this.__preparedStmtOfTouch = object : SharedSQLiteStatement(database) {
            public override fun createQuery(): String =
                "UPDATE continue_watching SET updatedAt = ? WHERE subjectId = ?"
        }
        // Placeholder order is season, episode, title, position, duration, resolution and
        // updatedAt, then subjectId for the WHERE. An UPDATE with no matching subjectId changes
        // nothing and creates no row.
        this.__preparedStmtOfUpdateProgress = object : SharedSQLiteStatement(database) {
            public override fun createQuery(): String =
                "UPDATE continue_watching SET lastSeason = ?, lastEpisode = ?, lastEpisodeTitle = ?, lastPositionMs = ?, durationMs = ?, lastResolution = ?, updatedAt = ? WHERE subjectId = ?"
        }
        this.__preparedStmtOfDelete = object : SharedSQLiteStatement(database) {
            public override fun createQuery(): String = "DELETE FROM continue_watching WHERE subjectId = ?"
        }
    }

    override fun observeAll(): Flow<List<ContinueWatchingEntry>> {
        // Takes no bound arguments and puts the newest updatedAt first. The table-name array tells
        // Room which invalidations re-run the query.
        val query = RoomSQLiteQuery.acquire("SELECT * FROM continue_watching ORDER BY updatedAt DESC", 0)
        @Suppress("UNCHECKED_CAST")
        return CoroutinesRoom.createFlow(database, false, arrayOf("continue_watching"), ContinueWatchingQueryCallable(this, query, 1)) as Flow<List<ContinueWatchingEntry>>
    }

    override suspend fun getBySubjectId(subjectId: String): ContinueWatchingEntry? {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM continue_watching WHERE subjectId = ?", 1)
        query.bindString(1, subjectId)
        // Binds subjectId at index 1 before running. The false flag runs the query outside a
        // transaction, and the nullable cast allows for a subject with no row.
        return CoroutinesRoom.execute(database, false, ContinueWatchingQueryCallable(this, query, 0)) as ContinueWatchingEntry?
    }

    override suspend fun insertOrUpdate(entry: ContinueWatchingEntry) {
        // Runs inside a transaction (true), handing the entry to RoomCallable for the write.
        CoroutinesRoom.execute(database, true, RoomCallable(this, entry, 15))
    }

    override suspend fun deleteBySubjectId(subjectId: String) {
        CoroutinesRoom.execute(database, true, RoomCallable(this, subjectId, 16))
    }

    override suspend fun clearAll() {
        CoroutinesRoom.execute(database, true, ClearAllCallable(this))
    }

    override suspend fun updateProgress(
        subjectId: String,
        season: Int,
        episode: Int,
        episodeTitle: String,
        positionMs: Long,
        durationMs: Long,
        resolution: Int,
        updatedAt: Long
    ) {
        // Passes subjectId last to InsertEntryCallable, the same place it holds in the progress
        // UPDATE; totalEpisodes, title, cover and savedAt are not among the arguments.
        CoroutinesRoom.execute(
            database, true,
            InsertEntryCallable(this, season, episode, episodeTitle, positionMs, durationMs, resolution, updatedAt, subjectId)
        )
    }
}
