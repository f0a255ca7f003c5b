/*
 * Contract for saved_shorts: Flows of all saved dramas and of whether one is saved, plus get,
 * insert, delete and a progress update keyed by subjectId.
 */
package app.data.cache

import kotlinx.coroutines.flow.Flow

/** The saved_shorts table (implemented by [AlbumDao]). */
interface SavedShortsDao {
    /** Newest saved first. */
    fun observeAll(): Flow<List<Album>>
    fun observeIsSaved(subjectId: String): Flow<Boolean>
    suspend fun get(subjectId: String): Album?
    suspend fun insert(album: Album)
    suspend fun delete(subjectId: String)
    suspend fun updateProgress(subjectId: String, lastEpisode: Int, positionMs: Long, updatedAt: Long)
}
