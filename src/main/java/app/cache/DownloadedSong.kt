package app.cache

/** A song downloaded to the device (table downloaded_songs), one row per videoId. */
data class DownloadedSong(
    val videoId: String,
    val title: String,
    val artistNames: String,
    val albumName: String,
    val thumbnailUrl: String,
    val localFilePath: String,
    val durationSeconds: Int,
    val fileSizeBytes: Long,
    val downloadedAt: Long,
    val mimeType: String
)
