package app.download

/** Where a download stands; stored in the `downloads` table by constant name. */
enum class DownloadStatus {
    QUEUED,
    DOWNLOADING,
    PAUSED,
    COMPLETED,
    ERROR,
    CANCELLED,
}
