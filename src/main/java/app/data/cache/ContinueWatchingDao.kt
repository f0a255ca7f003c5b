/*
 * Contract for continue_watching: a Flow of entries, lookup and delete by subjectId, a clear, an
 * insert-or-update, and updateProgress, which rewrites a subject's season, episode, title,
 * position, duration, resolution and update time.
 */
package app.data.cache

import kotlinx.coroutines.flow.Flow

/** The continue_watching table (implemented by [ContinueWatchingDaoImpl]). */
interface ContinueWatchingDao {
    /** Most recently watched first. */
    fun observeAll(): Flow<List<ContinueWatchingEntry>>
    suspend fun getBySubjectId(subjectId: String): ContinueWatchingEntry?
    suspend fun insertOrUpdate(entry: ContinueWatchingEntry)
    suspend fun deleteBySubjectId(subjectId: String)
    suspend fun clearAll()
    suspend fun updateProgress(
        subjectId: String,
        season: Int,
        episode: Int,
        episodeTitle: String,
        positionMs: Long,
        durationMs: Long,
        resolution: Int,
        updatedAt: Long
    )
}
