package app.data.cache

import androidx.room.CoroutinesRoom
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.sqlite.db.SupportSQLiteStatement
import com.albelia.app.data.local.ShortsDatabase_Impl
import kotlinx.coroutines.flow.Flow

/** Room-style DAO over saved_shorts; its queries run through [ShortsQueryCallable]. */
class AlbumDao(
    @JvmField val database: ShortsDatabase_Impl,
) : SavedShortsDao {
    @JvmField val insertAdapter: EntityInsertionAdapter<Album> = object : EntityInsertionAdapter<Album>(database) {
        override fun createQuery(): String =
            "INSERT OR REPLACE INTO `saved_shorts` (`subjectId`,`title`,`coverUrl`,`genre`,`totalEpisodes`,`lastEpisode`,`lastPositionMs`,`selectedResolution`,`savedAt`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?,?,?)"

        override fun bind(statement: SupportSQLiteStatement, entity: Album) {
            statement.bindString(1, entity.subjectId)
            statement.bindString(2, entity.title)
            statement.bindString(3, entity.coverUrl)
            if (entity.genre == null) statement.bindNull(4) else statement.bindString(4, entity.genre)
            statement.bindLong(5, entity.totalEpisodes.toLong())
            statement.bindLong(6, entity.lastEpisode.toLong())
            statement.bindLong(7, entity.lastPositionMs)
            statement.bindLong(8, entity.selectedResolution.toLong())
            statement.bindLong(9, entity.savedAt)
            statement.bindLong(10, entity.updatedAt)
        }
    }

    @JvmField val deleteStatement: SharedSQLiteStatement = object : SharedSQLiteStatement(database) {
        override fun createQuery(): String = "DELETE FROM saved_shorts WHERE subjectId = ?"
    }

    @JvmField val progressStatement: SharedSQLiteStatement = object : SharedSQLiteStatement(database) {
        override fun createQuery(): String =
            "UPDATE saved_shorts SET lastEpisode = ?, lastPositionMs = ?, updatedAt = ? WHERE subjectId = ?"
    }

    override fun observeAll(): Flow<List<Album>> {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM saved_shorts ORDER BY savedAt DESC", 0)
        @Suppress("UNCHECKED_CAST")
        return CoroutinesRoom.createFlow(database, false, arrayOf("saved_shorts"), ShortsQueryCallable(this, query, 1)) as Flow<List<Album>>
    }

    override fun observeIsSaved(subjectId: String): Flow<Boolean> {
        val query = RoomSQLiteQuery.acquire("SELECT EXISTS(SELECT 1 FROM saved_shorts WHERE subjectId = ?)", 1)
        query.bindString(1, subjectId)
        @Suppress("UNCHECKED_CAST")
        return CoroutinesRoom.createFlow(database, false, arrayOf("saved_shorts"), ShortsQueryCallable(this, query, 0)) as Flow<Boolean>
    }

    override suspend fun get(subjectId: String): Album? {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM saved_shorts WHERE subjectId = ?", 1)
        query.bindString(1, subjectId)
        return CoroutinesRoom.execute(database, false, ShortsQueryCallable(this, query, 2)) as Album?
    }

    override suspend fun insert(album: Album) {
        CoroutinesRoom.execute(database, true) {
            database.beginTransaction()
            try {
                insertAdapter.insert(album)
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        }
    }

    override suspend fun delete(subjectId: String) {
        CoroutinesRoom.execute(database, true) {
            val statement = deleteStatement.acquire()
            statement.bindString(1, subjectId)
            try {
                database.beginTransaction()
                try {
                    statement.executeUpdateDelete()
                    database.setTransactionSuccessful()
                } finally {
                    database.endTransaction()
                }
            } finally {
                deleteStatement.release(statement)
            }
        }
    }

    override suspend fun updateProgress(subjectId: String, lastEpisode: Int, positionMs: Long, updatedAt: Long) {
        CoroutinesRoom.execute(database, true, ProgressUpdateCallable(this, lastEpisode, positionMs, updatedAt, subjectId))
    }
}
