/*
 * Passes each download-task read and write straight to [DownloadTaskDao] and adds no logic of its
 * own. Callers use observeAll for a list as a Flow, or getAll and getDownloadTask for one-off
 * reads.
 */
package com.albelia.app.data.download

import api.MusicApi
import app.download.DownloadStatus
import app.download.DownloadTask
import app.download.DownloadTaskDao
import kotlinx.coroutines.flow.Flow

/** The download records, kept in the `downloads` table. */
class DownloadRepository(private val dao: DownloadTaskDao, private val musicApi: MusicApi) {
    fun observeAll(): Flow<List<DownloadTask>> = dao.observeAll()

    suspend fun getAll(): List<DownloadTask> = dao.getAll()

    suspend fun getDownloadTask(downloadId: String): DownloadTask? = dao.getById(downloadId)

    /**
     * Does the same lookup as getDownloadTask under a second name, and returns null for an unknown
     * id.
     */
    suspend fun getTask(downloadId: String): DownloadTask? = getDownloadTask(downloadId)

    suspend fun save(task: DownloadTask) = dao.insert(task)

    suspend fun updateProgress(downloadId: String, status: DownloadStatus, progress: Int, downloaded: Long, total: Long) =
        dao.updateProgress(downloadId, status, progress, downloaded, total)

    suspend fun updateStatus(downloadId: String, status: DownloadStatus) = dao.setStatus(downloadId, status)

    /**
     * Hands the message to the DAO's setError as it is, so a null message goes through unchanged.
     */
    suspend fun markFailed(downloadId: String, errorMessage: String?) = dao.setError(downloadId, errorMessage)

    suspend fun delete(downloadId: String) = dao.delete(downloadId)
}
