/*
 * Implements the LocalMediaDao operations on the local_media table of a Room database. Reads run
 * through QueryCallable, either as a one-shot list or as a Flow that emits again when local_media
 * changes. Writes run through CoroutinesRoom.execute with the write flag set. Rename and delete
 * first resolve the given string to a row id by matching either the id or the content URI, and
 * they return false without writing when no row matches.
 */
package app.cache

import androidx.room.CoroutinesRoom
import androidx.room.RoomSQLiteQuery
import com.albelia.app.data.cache.MusicDatabase_Impl
import java.util.concurrent.Callable
import kotlinx.coroutines.flow.Flow

class LocalPlaylistDao(
    @JvmField val database: MusicDatabase_Impl
) : LocalMediaDao {
    @JvmField val insertAdapter = MultiEntityInsertAdapter(database, 3)

    /** Read by [RoomCallable] kind 8. */
    @JvmField val deleteStatement = MultiEntityDeleteUpdateStatement(database, 5)

    @JvmField val updateAdapter = MultiEntityDeleteUpdateStatement(database, 6)

    /**
     * Builds a new query on every call, so each read owns its own RoomSQLiteQuery; rows come back
     * with the newest dateAdded first.
     */
    private fun allQuery() = RoomSQLiteQuery.acquire("SELECT * FROM local_media ORDER BY dateAdded DESC", 0)

    @Suppress("UNCHECKED_CAST")
    override fun observeLocalMedia(): Flow<List<LocalMedia>> =
        CoroutinesRoom.createFlow(database, false, arrayOf("local_media"), QueryCallable(this, allQuery(), 0)) as Flow<List<LocalMedia>>

    @Suppress("UNCHECKED_CAST")
    override suspend fun getAllLocalMedia(): List<LocalMedia> =
        CoroutinesRoom.execute(database, false, QueryCallable(this, allQuery(), 0)) as List<LocalMedia>

    override suspend fun insertLocalMedia(media: LocalMedia) {
        CoroutinesRoom.execute(database, true, Callable {
            database.beginTransaction()
            try {
                insertAdapter.insert(media)
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        })
    }

    /** The row's id for an id or a content URI (the player lists local media by its content URI). */
    private suspend fun rowId(idOrUri: String): String? {
        val query = RoomSQLiteQuery.acquire("SELECT id FROM local_media WHERE id = ? OR contentUri = ?", 2)
        query.bindString(1, idOrUri)
        query.bindString(2, idOrUri)
        return CoroutinesRoom.execute(database, false, QueryCallable(this, query, 1)) as String?
    }

    override suspend fun renameLocalMedia(id: String, title: String): Boolean {
        val rowId = rowId(id) ?: return false
        // The title is passed first and the resolved row id second, which is the order
        // LocalMediaStatusCall kind 0 binds them in.
        CoroutinesRoom.execute(database, true, LocalMediaStatusCall(this, title, rowId))
        return true
    }

    override suspend fun deleteLocalMedia(id: String): Boolean {
        val rowId = rowId(id) ?: return false
        CoroutinesRoom.execute(database, true, RoomCallable(this, rowId, 8))
        return true
    }
}
