/*
 * Immutable record of one download: the video URL and optional separate audio URL, where to save
 * it, and its progress, starting QUEUED with zero bytes.
 */
package app.download

/**
 * timestamp is taken at construction, and copy() keeps it unless a new one is passed.
 */
data class DownloadTask(
    val downloadId: String,
    val videoId: String,
    val title: String,
    val artistNames: String,
    val thumbnailUrl: String,
    val url: String,
    val audioUrl: String = "",
    val filePath: String,
    val fileType: DownloadFileType,
    val mimeType: String,
    val resolution: String,
    val needsMuxing: Boolean,
    val status: DownloadStatus = DownloadStatus.QUEUED,
    val progress: Int = 0,
    val downloadedBytes: Long = 0,
    val totalBytes: Long = 0,
    val errorMessage: String? = null,
    val retryCount: Int = 0,
    val workerId: String? = null,
    val timestamp: Long = System.currentTimeMillis(),
    val completedAt: Long? = null
)
