/*
 * Liked-song storage: a Flow of the whole list, plus insert and delete by videoId.
 */
package app.cache

import kotlinx.coroutines.flow.Flow

/** The liked songs (table liked_songs), newest first. */
interface LikedSongDao {
    fun observeAll(): Flow<List<LikedSong>>
    suspend fun insertLikedSong(song: LikedSong)
    suspend fun deleteLikedSong(videoId: String)
}
