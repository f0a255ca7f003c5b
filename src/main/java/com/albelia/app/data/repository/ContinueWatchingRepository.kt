/*
 * Stores and reads resume points for each title through the DAO, keyed by subject id. Reads come
 * back as a Flow of all entries or as a lookup of one entry. Writes either replace a whole entry
 * or pass only the playback fields to the DAO, and each write is stamped with the current clock
 * time.
 */
package com.albelia.app.data.repository

import app.data.cache.ContinueWatchingDao
import app.data.cache.ContinueWatchingEntry
import com.albelia.app.data.dto.ContinueWatchingItem
import kotlinx.coroutines.flow.Flow
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ContinueWatchingRepository @Inject constructor(
    private val dao: ContinueWatchingDao
) {
    fun observeAll(): Flow<List<ContinueWatchingEntry>> = dao.observeAll()

    suspend fun getBySubjectId(subjectId: String): ContinueWatchingEntry? =
        dao.getBySubjectId(subjectId)

    suspend fun save(entry: ContinueWatchingEntry) {
        dao.insertOrUpdate(entry)
    }

    /** Where a title was left: a saved entry keeps its kind, count and first save; a new one is made otherwise. */
    suspend fun saveProgress(item: ContinueWatchingItem) {
        // One clock reading serves as the update time and also as the first-save time of a title
        // with no saved entry, so both times match on a new entry.
        val now = System.currentTimeMillis()
        val saved = dao.getBySubjectId(item.subjectId)
        // With no saved entry, the genre is null, the kind is 2 and the episode count is 0. A
        // missing cover URL is stored as an empty string.
        dao.insertOrUpdate(
            ContinueWatchingEntry(
                item.subjectId, item.title, item.coverUrl.orEmpty(), saved?.genre, saved?.subjectType ?: 2,
                item.episodeSe, item.episodeEp, item.episodeTitle, item.progressMs, item.durationMs, item.resolution,
                saved?.totalEpisodes ?: 0, saved?.savedAt ?: now, now
            )
        )
    }

    suspend fun remove(subjectId: String) {
        dao.deleteBySubjectId(subjectId)
    }

    suspend fun clearAll() {
        dao.clearAll()
    }

    suspend fun updateProgress(
        subjectId: String,
        season: Int,
        episode: Int,
        episodeTitle: String,
        positionMs: Long,
        durationMs: Long,
        resolution: Int = 0
    ) {
        // The current clock time goes last as the update stamp, and the resolution is 0 unless the
        // caller gives one.
        dao.updateProgress(
            subjectId,
            season,
            episode,
            episodeTitle,
            positionMs,
            durationMs,
            resolution,
            System.currentTimeMillis()
        )
    }
}
