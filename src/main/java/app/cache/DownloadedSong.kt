package app.cache

/** A song downloaded to the device (table downloaded_songs), one row per videoId. */
data class DownloadedSong(
    @JvmField val videoId: String,
    @JvmField val title: String,
    @JvmField val artistNames: String,
    @JvmField val albumName: String,
    @JvmField val thumbnailUrl: String,
    @JvmField val localFilePath: String,
    @JvmField val durationSeconds: Int,
    @JvmField val fileSizeBytes: Long,
    @JvmField val downloadedAt: Long,
    @JvmField val mimeType: String
)
