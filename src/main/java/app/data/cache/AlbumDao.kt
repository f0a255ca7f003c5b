/*
 * Implements SavedShortsDao with Room on saved_shorts: the two observe methods return Flows that
 * Room reruns after each write to that table, get reads one row once, and insert, delete and
 * updateProgress write inside a transaction, which sets off those reruns. Reads go through
 * ShortsQueryCallable by kind number; writes go through RoomCallable or ProgressUpdateCallable,
 * which use the adapter and statements held in the fields.
 */
package app.data.cache

import androidx.room.CoroutinesRoom
import androidx.room.RoomSQLiteQuery
import app.cache.MultiEntityDeleteUpdateStatement
import app.cache.MultiEntityInsertAdapter
import app.cache.RoomCallable
import com.albelia.app.data.local.ShortsDatabase_Impl
import kotlinx.coroutines.flow.Flow

/** Room-style DAO over saved_shorts; its queries run through [ShortsQueryCallable]. */
class AlbumDao(
    @JvmField val database: ShortsDatabase_Impl,
) : SavedShortsDao {
    @JvmField val insertAdapter = MultiEntityInsertAdapter(database, 8)

    @JvmField val deleteStatement = MultiEntityDeleteUpdateStatement(database, 20)

    @JvmField val progressStatement = MultiEntityDeleteUpdateStatement(database, 21)

    override fun observeAll(): Flow<List<Album>> {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM saved_shorts ORDER BY savedAt DESC", 0)
        @Suppress("UNCHECKED_CAST")
        return CoroutinesRoom.createFlow(database, false, arrayOf("saved_shorts"), ShortsQueryCallable(this, query, 1)) as Flow<List<Album>>
    }

    override fun observeIsSaved(subjectId: String): Flow<Boolean> {
        // EXISTS always yields one row holding 0 or 1, so there is an answer even for a subject
        // never saved.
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
        CoroutinesRoom.execute(database, true, RoomCallable(this, album, 17))
    }

    override suspend fun delete(subjectId: String) {
        CoroutinesRoom.execute(database, true, RoomCallable(this, subjectId, 18))
    }

    override suspend fun updateProgress(subjectId: String, lastEpisode: Int, positionMs: Long, updatedAt: Long) {
        // ProgressUpdateCallable takes subjectId last, unlike this signature; keep that order when
        // either changes.
        CoroutinesRoom.execute(database, true, ProgressUpdateCallable(this, lastEpisode, positionMs, updatedAt, subjectId))
    }
}
