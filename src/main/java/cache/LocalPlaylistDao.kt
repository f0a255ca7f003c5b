/*
 * Declares the storage calls for local playlists and their songs. The suspend functions do
 * one-shot reads and writes: inserts return a Long, deletePlaylist returns an Int and getPlaylist
 * may return null. The observe functions return Flows of whole lists to watch.
 */
package cache

import app.cache.LocalPlaylist
import app.cache.LocalPlaylistSong
import kotlinx.coroutines.flow.Flow

/** The local playlists and their songs (tables local_playlists and local_playlist_songs). */
interface LocalPlaylistDao {
    suspend fun insertPlaylist(playlist: LocalPlaylist): Long
    suspend fun getPlaylist(id: Long): LocalPlaylist?
    fun observePlaylists(): Flow<List<LocalPlaylist>>
    suspend fun deletePlaylist(id: Long): Int
    suspend fun insertSong(song: LocalPlaylistSong): Long
    suspend fun getPlaylistSongs(playlistId: Long): List<LocalPlaylistSong>
    fun observeSongs(playlistId: Long): Flow<List<LocalPlaylistSong>>
}
