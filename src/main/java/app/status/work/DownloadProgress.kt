package app.status.work

/**
 * Progress khi download: completed, total, file đang tải và failedFiles.
 */
data class DownloadProgress(
    val completed: Int,
    val total: Int,
    val currentFile: String,
    val failedFiles: List<String>
)
