package app.download

import kotlinx.coroutines.flow.Flow

/** The `downloads` table (implemented by [DownloadDaoImpl]). */
interface DownloadTaskDao {
    fun observeAll(): Flow<List<DownloadTask>>

    suspend fun getAll(): List<DownloadTask>

    suspend fun getById(downloadId: String): DownloadTask?

    suspend fun insert(task: DownloadTask)

    suspend fun updateProgress(downloadId: String, status: DownloadStatus, progress: Int, downloadedBytes: Long, totalBytes: Long)

    suspend fun updateStatus(downloadId: String, status: DownloadStatus, downloadedBytes: Long, totalBytes: Long)

    suspend fun setStatus(downloadId: String, status: DownloadStatus)

    suspend fun setError(downloadId: String, errorMessage: String?)

    suspend fun delete(downloadId: String)
}
