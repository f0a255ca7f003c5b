/*
 * Implements LikedSongDao with Room: observeAll returns a Flow of the newest-first list, and
 * insertLikedSong and deleteLikedSong each write inside a transaction through a RoomCallable
 * chosen by number.
 */
package app.cache

import androidx.room.CoroutinesRoom
import androidx.room.RoomSQLiteQuery
import com.albelia.app.data.cache.MusicDatabase_Impl
import kotlinx.coroutines.flow.Flow

/** Room's DAO for the liked songs (liked_songs), written in the generated style; [RoomCallable] runs it. */
class LikedSongDao2(@JvmField val database: MusicDatabase_Impl) : LikedSongDao {
    @JvmField val insertAdapter = MultiEntityInsertAdapter(database, 2)

    @JvmField val deleteStatement = MultiEntityDeleteUpdateStatement(database, 4)

    @Suppress("UNCHECKED_CAST")
    override fun observeAll(): Flow<List<LikedSong>> {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM liked_songs ORDER BY addedAt DESC", 0)
        // Naming liked_songs makes Room run the callable again after each write to that table, so
        // collectors see every insert and delete.
        return CoroutinesRoom.createFlow(database, false, arrayOf("liked_songs"), RoomCallable(this, query, 7)) as Flow<List<LikedSong>>
    }

    override suspend fun insertLikedSong(song: LikedSong) {
        CoroutinesRoom.execute(database, true, RoomCallable(this, song, 5))
    }

    override suspend fun deleteLikedSong(videoId: String) {
        CoroutinesRoom.execute(database, true, RoomCallable(this, videoId, 6))
    }
}
