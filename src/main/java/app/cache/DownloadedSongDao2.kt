/*
 * Implements DownloadedSongDao with Room: insert runs a RoomCallable inside a transaction, and
 * getAll runs one select through QueryCallable2 outside one, casting the untyped result to the
 * song list.
 */
package app.cache

import androidx.room.CoroutinesRoom
import androidx.room.RoomSQLiteQuery
import com.albelia.app.data.cache.MusicDatabase_Impl

/** Room's DAO for the downloaded songs (downloaded_songs), written in the generated style; [RoomCallable] and [QueryCallable2] run it. */
class DownloadedSongDao2(@JvmField val database: MusicDatabase_Impl) : DownloadedSongDao {
    @JvmField val insertAdapter = MultiEntityInsertAdapter(database, 1)

    @JvmField val deleteStatement = MultiEntityDeleteUpdateStatement(database, 3)

    override suspend fun insert(song: DownloadedSong) {
        CoroutinesRoom.execute(database, true, RoomCallable(this, song, 3))
    }

    @Suppress("UNCHECKED_CAST")
    override suspend fun getAll(): List<DownloadedSong> {
        // No placeholders, hence the count 0; the most recent download comes first.
        val query = RoomSQLiteQuery.acquire("SELECT * FROM downloaded_songs ORDER BY downloadedAt DESC", 0)
        return CoroutinesRoom.execute(database, false, QueryCallable2(this, query, 0)) as List<DownloadedSong>
    }
}
