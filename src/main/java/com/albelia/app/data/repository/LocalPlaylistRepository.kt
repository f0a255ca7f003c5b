/*
 * Wraps [LocalPlaylistDao] to create, read, fill and delete local playlists. Its own logic covers
 * only the sort order and duration in seconds given to a newly added song.
 */
package com.albelia.app.data.repository

import app.cache.LocalPlaylist
import app.cache.LocalPlaylistSong
import cache.LocalPlaylistDao
import com.albelia.app.presentation.music.PlaylistTrack
import kotlinx.coroutines.flow.Flow

/** The user's local playlists, kept in the music database through [dao]. */
class LocalPlaylistRepository(private val dao: LocalPlaylistDao) {

    fun observePlaylists(): Flow<List<LocalPlaylist>> = dao.observePlaylists()

    suspend fun getPlaylist(id: Long): LocalPlaylist? = dao.getPlaylist(id)

    fun observeSongs(playlistId: Long): Flow<List<LocalPlaylistSong>> = dao.observeSongs(playlistId)

    suspend fun createPlaylist(name: String): Long =
        dao.insertPlaylist(LocalPlaylist(0L, name, "", "", System.currentTimeMillis(), null))

    /** Appends [track] after the playlist's last song. */
    suspend fun addToPlaylist(playlistId: Long, track: PlaylistTrack) {
        // The new order is one above the highest, so orders 0, 1 and 4 give 5, and an empty
        // playlist gives 0.
        val order = (dao.getPlaylistSongs(playlistId).maxOfOrNull { it.sortOrder } ?: -1) + 1
        dao.insertSong(
            LocalPlaylistSong(0L, playlistId, track.videoId, track.title, track.artists, "", track.imageUrl ?: "",
                parseDuration(track.durationText), order, null)
        )
    }

    /**
     * Returns true when at least one row was deleted.
     */
    suspend fun deletePlaylist(playlistId: Long): Boolean = dao.deletePlaylist(playlistId) > 0

    /**
     * Converts "m:ss" or "h:mm:ss" into seconds, so "3:05" gives 185. Non-numeric parts are
     * dropped, so "" gives 0.
     */
    private fun parseDuration(text: String): Int =
        text.split(":").mapNotNull { it.trim().toIntOrNull() }.fold(0) { acc, part -> acc * 60 + part }
}
