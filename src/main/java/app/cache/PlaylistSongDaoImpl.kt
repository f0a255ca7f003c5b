package app.cache

import android.os.CancellationSignal
import androidx.room.F_2
import androidx.room.i_2
import com.albelia.app.data.cache.MusicDatabase_Impl

class PlaylistSongDaoImpl(private val __db: MusicDatabase_Impl) : LocalPlaylistDao2 {
  private val __insertAdapterOfLocalPlaylistSong: MultiEntityInsertAdapter = MultiEntityInsertAdapter(__db, 4)

  private val __updateAdapterOfLocalPlaylistSong: MultiEntityInsertAdapter = MultiEntityInsertAdapter(__db, 5)

  private val __deleteAdapterOfLocalPlaylistSong: DeleteUpdateAdapter = DeleteUpdateAdapter(__db, 2)

  private val __deleteAdapterOfLocalPlaylistSong_1: DeleteUpdateAdapter = DeleteUpdateAdapter(__db, 3)

  private val __clearAdapterOfLocalPlaylistSong: DeleteUpdateAdapter = DeleteUpdateAdapter(__db, 4)

  private val __preparedStmtOfDeleteByPlaylist: MultiEntityDeleteUpdateStatement = MultiEntityDeleteUpdateStatement(__db, 7)

  private val __preparedStmtOfClear: MultiEntityDeleteUpdateStatement = MultiEntityDeleteUpdateStatement(__db, 8)

  /**
   * Suspends until the query completes; the cancellation signal lets Room abort the read if the
   * calling coroutine is cancelled.
   */
  public override suspend fun getPlaylistSongs(playlistId: Long): List<LocalPlaylistSong> {
    // Rows come back in ascending sort_order, so callers get the playlist in its stored order
    // without sorting again.
    val _sql: String = "SELECT * FROM local_playlist_songs WHERE playlistId = ? ORDER BY sort_order ASC"
    val _stmt: F_2 = F_2.m(1, _sql)
    var _argIndex: Int = 1
    // Bind positions start at 1, so the single playlistId parameter goes to index 1.
    _stmt.A(_argIndex, playlistId)
    val _cancellationSignal: CancellationSignal = CancellationSignal()
    return i_2.c(__db, _cancellationSignal, QueryCallable(this, _stmt, 3))
  }
}
