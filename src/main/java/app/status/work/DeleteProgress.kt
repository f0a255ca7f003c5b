package app.status.work

/**
 * Progress khi xoá: completed files so với total ban đầu + failedFiles.
 */
data class DeleteProgress(
    val completed: Int,
    val total: Int,
    val failedFiles: List<String>
)
