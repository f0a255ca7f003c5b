/*
 * Keeps the user's saved short dramas as Album rows in a local DAO, one row per subjectId. Reads
 * come straight from the DAO's flows. Every write stamps System.currentTimeMillis().
 */
package com.albelia.app.data.repository

import app.data.cache.Album
import app.data.cache.SavedShortsDao
import kotlinx.coroutines.flow.Flow
import javax.inject.Inject
import javax.inject.Singleton

/** Short dramas the user saved, with the episode and position to resume at. */
@Singleton
class SavedShortsRepository @Inject constructor(
    private val dao: SavedShortsDao
) {
    fun observeAll(): Flow<List<Album>> = dao.observeAll()

    fun observeIsSaved(subjectId: String): Flow<Boolean> = dao.observeIsSaved(subjectId)

    /**
     * Deletes the row, which also drops its stored episode and position.
     */
    suspend fun remove(subjectId: String) = dao.delete(subjectId)

    /** Only a saved short keeps a position; for others this changes nothing. */
    suspend fun updateWatchPosition(subjectId: String, episode: Int, positionMs: Long) =
        dao.updateProgress(subjectId, episode, positionMs, System.currentTimeMillis())

    /** Unsaves a saved short, else saves it at [episode] and [positionMs]. */
    suspend fun toggleSavedWithPosition(
        subjectId: String,
        episode: Int,
        positionMs: Long,
        coverUrl: String,
        title: String,
        totalEpisodes: Int
    ) {
        // Only whether a row exists decides the toggle. The stored episode and position are not
        // compared with the ones passed in.
        if (dao.get(subjectId) != null) {
            dao.delete(subjectId)
        } else {
            val now = System.currentTimeMillis()
            // The same now is passed twice, so both timestamps of a new row start equal.
            dao.insert(Album(subjectId, title, coverUrl, null, totalEpisodes, episode, positionMs, 0, now, now))
        }
    }
}
