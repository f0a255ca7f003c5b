/*
 * Implements Room-style access to the local_playlists and local_playlist_songs tables. One-shot
 * reads go through CoroutinesRoom.execute, while observe methods use createFlow, which re-runs the
 * query whenever a listed table changes. Each read hands its bound RoomSQLiteQuery to a
 * QueryCallable whose kind number picks how rows are mapped, and the result is cast to the
 * declared type. Playlist writes wrap an adapter call in an explicit transaction. Song inserts
 * instead run two execute calls in sequence: the insert, then a songCount recount on the parent
 * playlist.
 */
package app.cache

import android.os.CancellationSignal
import androidx.room.CoroutinesRoom
import androidx.room.RoomSQLiteQuery
import com.albelia.app.data.cache.MusicDatabase_Impl
import java.util.concurrent.Callable
import kotlinx.coroutines.flow.Flow

class PlaylistSongDaoImpl(@JvmField val database: MusicDatabase_Impl) : LocalPlaylistDao2 {
  private val __insertAdapterOfLocalPlaylistSong: MultiEntityInsertAdapter = MultiEntityInsertAdapter(database, 4)

  @JvmField val updateAdapter: MultiEntityInsertAdapter = MultiEntityInsertAdapter(database, 5)

  private val __deleteAdapterOfLocalPlaylistSong: DeleteUpdateAdapter = DeleteUpdateAdapter(database, 2)

  private val __deleteAdapterOfLocalPlaylistSong_1: DeleteUpdateAdapter = DeleteUpdateAdapter(database, 3)

  private val __clearAdapterOfLocalPlaylistSong: DeleteUpdateAdapter = DeleteUpdateAdapter(database, 4)

  private val __preparedStmtOfDeleteByPlaylist: MultiEntityDeleteUpdateStatement = MultiEntityDeleteUpdateStatement(database, 7)

  private val __preparedStmtOfClear: MultiEntityDeleteUpdateStatement = MultiEntityDeleteUpdateStatement(database, 8)

  /**
   * Bound as a one-shot read; results come back sorted by sort_order ascending, and the
   * CancellationSignal lets a cancelled coroutine abort the running query.
   */
  @Suppress("UNCHECKED_CAST")
  public override suspend fun getPlaylistSongs(playlistId: Long): List<LocalPlaylistSong> {
    val _sql: String = "SELECT * FROM local_playlist_songs WHERE playlistId = ? ORDER BY sort_order ASC"
    // The second argument is the number of ? placeholders, so it must match the single playlistId
    // binding below.
    val _stmt: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
    var _argIndex: Int = 1
    _stmt.bindLong(_argIndex, playlistId)
    val _cancellationSignal: CancellationSignal = CancellationSignal()
    return CoroutinesRoom.execute(database, false, _cancellationSignal, QueryCallable(this, _stmt, 3)) as List<LocalPlaylistSong>
  }

  @Suppress("UNCHECKED_CAST")
  override fun observeSongs(playlistId: Long): Flow<List<LocalPlaylistSong>> {
    val _stmt = RoomSQLiteQuery.acquire("SELECT * FROM local_playlist_songs WHERE playlistId = ? ORDER BY sort_order ASC", 1)
    _stmt.bindLong(1, playlistId)
    // Room invalidates by table, not by row, so any write to local_playlist_songs re-emits this
    // list, even when the write touched another playlist.
    return CoroutinesRoom.createFlow(database, false, arrayOf("local_playlist_songs"), QueryCallable(this, _stmt, 3)) as Flow<List<LocalPlaylistSong>>
  }

  @Suppress("UNCHECKED_CAST")
  override fun observePlaylists(): Flow<List<LocalPlaylist>> {
    val _stmt = RoomSQLiteQuery.acquire("SELECT * FROM local_playlists ORDER BY createdAt ASC", 0)
    // Emits every playlist ordered by createdAt and re-queries after each change to
    // local_playlists.
    return CoroutinesRoom.createFlow(database, false, arrayOf("local_playlists"), QueryCallable(this, _stmt, 2)) as Flow<List<LocalPlaylist>>
  }

  override suspend fun getPlaylist(id: Long): LocalPlaylist? {
    val _stmt = RoomSQLiteQuery.acquire("SELECT * FROM local_playlists WHERE id = ?", 1)
    _stmt.bindLong(1, id)
    // The cast admits null, and deletePlaylist reads a null result as "no such playlist".
    return CoroutinesRoom.execute(database, false, QueryCallable(this, _stmt, 4)) as LocalPlaylist?
  }

  /**
   * setTransactionSuccessful runs only after the insert returns, so if the insert throws,
   * endTransaction in finally ends the transaction uncommitted; the new row id is the result.
   */
  override suspend fun insertPlaylist(playlist: LocalPlaylist): Long = CoroutinesRoom.execute(database, true, Callable {
    database.beginTransaction()
    try {
      val id = __insertAdapterOfLocalPlaylistSong.insertAndReturnId(playlist)
      database.setTransactionSuccessful()
      id
    } finally {
      database.endTransaction()
    }
  })

  override suspend fun deletePlaylist(id: Long): Int {
    // Loads the row first because the delete adapter works on an entity rather than an id; a
    // missing playlist returns 0 without any write.
    val playlist = getPlaylist(id) ?: return 0
    return CoroutinesRoom.execute(database, true, Callable {
      database.beginTransaction()
      try {
        // The count returned by the adapter's handle becomes the method's result once the
        // transaction commits.
        val count = __deleteAdapterOfLocalPlaylistSong.handle(playlist)
        database.setTransactionSuccessful()
        count
      } finally {
        database.endTransaction()
      }
    })
  }

  /** Inserts the song ([RoomCallable] kind 9) and recounts the playlist's songs that are not removed. */
  override suspend fun insertSong(song: LocalPlaylistSong): Long {
    // The id returned by this first execute call is kept and returned at the end, after the
    // recount has also run.
    val id = CoroutinesRoom.execute(database, true, RoomCallable(this, song, 9)) as Long
    // Both placeholders are bound to song.playlistId. For example, with three existing rows of
    // which one has removedAt set, inserting a fourth song with null removedAt sets songCount to
    // 3.
    CoroutinesRoom.execute(database, true, Callable {
      database.write { db ->
        db.execSQL("UPDATE local_playlists SET songCount = (SELECT COUNT(*) FROM local_playlist_songs WHERE playlistId = ? AND removedAt IS NULL) WHERE id = ?", arrayOf<Any?>(song.playlistId, song.playlistId))
        // This value only completes the callable; the recount's result is discarded.
        0L
      }
    })
    return id
  }
}
